/*
 * Stand-in for Google's next-generation Mobile Ads SDK, which no reachable registry serves: only
 * the members that the app calls, serving placeholder ads with no network. See the README.
 */
package com.google.android.libraries.ads.mobile.sdk.initialization;

/** The stand-in needs no application id: nothing is sent anywhere. */
public class InitializationConfig
{
	public static class Builder
	{
		public Builder(String applicationId)
		{
		}

		public InitializationConfig build()
		{
			return new InitializationConfig();
		}
	}
}
