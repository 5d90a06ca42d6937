/*
 * Shows a one-time notice after settings from an older install have been reset, and provides the
 * static reset routine that decides when that happened. updatePrefsFromJohn runs first, wiping the
 * listed preference files when an old ROM path key is present and setting the static flag;
 * isUpdated reports that flag and onCreate clears it once the notice has been shown.
 */
package com.dormevex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dormevex.emu.R;
import com.dormevex.utils.EnvironmentMan;

public class UpdateActivity extends Activity
{
	private static final String PREFS_PORTRAIT  = "layout_default_portrait";
	private static final String PREFS_LANDSCAPE = "layout_default_landscape";
	private static final String PREFS_GAMEDEVICE = "gamepad_device";

	@SuppressWarnings("SpellCheckingInspection")
	public static final String PREF_PATH   = "RomList_Path";

	/**
	 * Lives only as long as the process, so a reset is reported at most once per process.
	 */
	private static boolean mUpdated = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showUpdatedMessage();
		// Cleared after the dialog is built, so callers polling isUpdated stop sending the user
		// here.
		mUpdated = false;
	}

	public void showUpdatedMessage()
	{
		String appName = EnvironmentMan.getAppName(this);
		String text = String.format(getString(R.string.msg_update_from_legacy),
				appName, appName);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_update_from_legacy);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.button_ok, null);
		builder.setCancelable(false);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				finish();
			}
		});
		builder.show();
	}

	public static void updatePrefsFromJohn(Context context)
	{
		SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(context);

		// The presence of the first indexed path key, PREF_PATH plus "0", marks settings from the
		// older install; without it nothing is cleared.
		if (!pref.contains(PREF_PATH + "0")) {
			return;
		}

		String[] prefs = {
			PREFS_PORTRAIT,
			PREFS_LANDSCAPE,
			PREFS_GAMEDEVICE,
			context.getPackageName() + "_preferences",
		};

		for (int i = 0; i < prefs.length; i++) {
			// commit writes synchronously, so the files are empty before mUpdated is set.
			context.getSharedPreferences(prefs[i], MODE_PRIVATE).edit().clear().commit();
		}
		mUpdated = true;
	}

	public static boolean isUpdated() {
		return mUpdated;
	}
}
