/*
 * Common base for the ad types, holding the activity, listener and consent info, and applying the
 * platform and enabled checks in loadAd before handing off to the subclass's loadInternal.
 */
package com.dormevex.ads;

import android.app.Activity;

abstract class BaseAd
{
	Activity		mActivity;
	Listener		mListener;
	ConsentInfo		mConsentInfo;

	protected BaseAd(Activity activity, Listener listener, ConsentInfo info)
	{
		mActivity = activity;
		mListener = listener;
		mConsentInfo = info;
	}

	public interface Listener
	{
		void onAdLoaded(BaseAd sender);
		void onAdFailed(BaseAd sender);
	}

	public boolean isEnabledAds()
	{
		return AdPreferences.getAdsEnabled(mActivity);
	}

	public void loadAd()
	{
		if (!AdUtils.isAdSupportedPlatform(mActivity)) {
			return;
		} else if (!isEnabledAds()) {
			return;
		}
		loadInternal();
	}

	protected abstract void loadInternal();

	public void onDestroy()
	{
	}
}
