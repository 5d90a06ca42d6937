/*
 * Stand-in for Google's next-generation Mobile Ads SDK, which no reachable registry serves: only
 * the members that the app calls, serving placeholder ads with no network. See the README.
 */
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;

import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.OnAdapterInitializationCompleteListener;

public class MobileAds
{
	/** There are no adapters to start, so the listener hears at once. */
	public static void initialize(Context context, InitializationConfig config,
			OnAdapterInitializationCompleteListener listener)
	{
		listener.onAdapterInitializationComplete(new InitializationStatus());
	}
}
