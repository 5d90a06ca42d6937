/*
 * Gives every screen the manifest's application theme unless a subclass clears mDefaultTheme;
 * startActivityForResult2 only forwards to startActivityForResult.
 */
package com.dormevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the app's screens. A subclass that brings its own theme clears mDefaultTheme before
 * calling super.onCreate.
 */
public class BaseActivity extends Activity
{
	protected boolean mDefaultTheme = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// setTheme runs before super.onCreate so that the views built afterwards take the theme.
		if (mDefaultTheme) {
			setTheme(getApplicationInfo().theme);
		}
		super.onCreate(savedInstanceState);
	}

	public void startActivityForResult2(Intent intent, int requestCode)
	{
		startActivityForResult(intent, requestCode);
	}
}
