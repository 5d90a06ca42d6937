/*
 * Asks once whether ads may be personalized and keeps the answer. showAdConsentForm builds a
 * dialog that cannot be cancelled, and either button stores the choice together with an answered
 * mark. isAdConsentRequired stays true until a button has been pressed, and isPersonalizedAd reads
 * false until then.
 */
package com.dormevex.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dormevex.emu.R;

/**
 * The user's answer on personalized ads, asked once and kept in the app's preferences.
 */
public class ConsentInfo
{
	private static final String PREF_CONSENT_ANSWERED = "ad_consent_answered";
	private static final String PREF_CONSENT_PERSONALIZED = "ad_consent_personalized";

	private SharedPreferences mPrefs;

	public ConsentInfo(Context context)
	{
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isAdConsentRequired()
	{
		// No method of this class clears the mark, so once a button has been pressed the form is
		// no longer required.
		return !mPrefs.getBoolean(PREF_CONSENT_ANSWERED, false);
	}

	public boolean isPersonalizedAd()
	{
		return mPrefs.getBoolean(PREF_CONSENT_PERSONALIZED, false);
	}

	private void setPersonalizedAd(boolean personalized)
	{
		// Both keys go in one commit, so the choice and the answered mark are stored together.
		mPrefs.edit().putBoolean(PREF_CONSENT_ANSWERED, true)
				.putBoolean(PREF_CONSENT_PERSONALIZED, personalized).commit();
	}

	public void showAdConsentForm(Activity activity, DialogInterface.OnDismissListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.title_ad_consent);
		builder.setMessage(R.string.msg_ad_consent);
		// Not cancelable, so back or an outside touch cannot close it without an answer.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_ad_personalized, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setPersonalizedAd(true);
			}
		});
		builder.setNegativeButton(R.string.button_ad_non_personalized, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setPersonalizedAd(false);
			}
		});
		builder.setOnDismissListener(listener);
		builder.show();
	}
}
