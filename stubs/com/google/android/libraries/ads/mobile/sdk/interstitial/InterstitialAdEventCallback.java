/*
 * Stand-in for Google's next-generation Mobile Ads SDK, which no reachable registry serves: only
 * the members that the app calls, serving placeholder ads with no network. See the README.
 */
package com.google.android.libraries.ads.mobile.sdk.interstitial;

public interface InterstitialAdEventCallback
{
	void onAdImpression();
	void onAdClicked();
}
