package com.dormevex.activity;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The ROM list screen; this part holds only its reload flag.
 */
public class RomListActivity extends BaseActivity
{
	private static final String PREF_RELOAD_VIEW = "romlist_reload_view";

	public static void setReloadView(Context context, boolean reload)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREF_RELOAD_VIEW, reload).commit();
	}
}
