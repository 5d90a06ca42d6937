/*
 * Stand-in for Google's next-generation Mobile Ads SDK, which no reachable registry serves: only
 * the members that the app calls, serving placeholder ads with no network. See the README.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

import android.os.Bundle;

/** The placeholder ads need nothing of a request: the unit id and extras go nowhere. */
public class AdRequest
{
	public static class Builder
	{
		public Builder(String adUnitId)
		{
		}

		public Builder setGoogleExtrasBundle(Bundle extras)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
