/*
 * Keeps the ads switch as one boolean in the default preferences, with no other state.
 */
package com.dormevex.ads;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether ads are shown; a completed remove-ads purchase switches them off.
 */
public class AdPreferences
{
	private static final String PREF_ADS_ENABLED = "ads_enabled";

	public static boolean getAdsEnabled(Context context)
	{
		// Defaults to true, so ads show until something stores false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ADS_ENABLED, true);
	}

	public static void setAdsEnabled(Context context, boolean enabled)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREF_ADS_ENABLED, enabled).commit();
	}
}
