/*
 * Stand-in for Google's next-generation Mobile Ads SDK, which no reachable registry serves: only
 * the members that the app calls, serving placeholder ads with no network. See the README.
 */
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import android.app.Activity;

public class InterstitialAd
{
	private InterstitialAdEventCallback mCallback;

	public void setAdEventCallback(InterstitialAdEventCallback callback)
	{
		mCallback = callback;
	}

	/** There is no ad to draw: showing counts as the impression. */
	public void show(Activity activity)
	{
		if (mCallback != null) {
			mCallback.onAdImpression();
		}
	}
}
