/*
 * Stand-in for Google's next-generation Mobile Ads SDK, which no reachable registry serves: only
 * the members that the app calls, serving placeholder ads with no network. See the README.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.os.Bundle;

/** Only the size matters to the placeholder; the unit id and extras go nowhere. */
public class BannerAdRequest
{
	private final AdSize mAdSize;

	private BannerAdRequest(AdSize adSize)
	{
		mAdSize = adSize;
	}

	public AdSize getAdSize()
	{
		return mAdSize;
	}

	public static class Builder
	{
		private final AdSize mAdSize;

		public Builder(String adUnitId, AdSize adSize)
		{
			mAdSize = adSize;
		}

		public Builder setGoogleExtrasBundle(Bundle extras)
		{
			return this;
		}

		public BannerAdRequest build()
		{
			return new BannerAdRequest(mAdSize);
		}
	}
}
