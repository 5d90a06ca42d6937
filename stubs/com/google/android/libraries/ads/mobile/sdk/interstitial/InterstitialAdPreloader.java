/*
 * Stand-in for Google's next-generation Mobile Ads SDK, which no reachable registry serves: only
 * the members that the app calls, serving placeholder ads with no network. See the README.
 */
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import com.google.android.libraries.ads.mobile.sdk.common.PreloadConfiguration;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/** Buffers, per ad unit id, as many placeholder ads as a start asks for. */
public class InterstitialAdPreloader
{
	private static final Map<String, ArrayDeque<InterstitialAd>> sBuffers = new HashMap<>();

	public static synchronized boolean start(String adUnitId, PreloadConfiguration configuration)
	{
		ArrayDeque<InterstitialAd> buffer = new ArrayDeque<>();
		for (int i = 0; i < configuration.getBufferSize(); i++) {
			buffer.add(new InterstitialAd());
		}
		sBuffers.put(adUnitId, buffer);
		return true;
	}

	public static synchronized boolean isAdAvailable(String adUnitId)
	{
		ArrayDeque<InterstitialAd> buffer = sBuffers.get(adUnitId);
		return (buffer != null) && !buffer.isEmpty();
	}

	public static synchronized InterstitialAd pollAd(String adUnitId)
	{
		ArrayDeque<InterstitialAd> buffer = sBuffers.get(adUnitId);
		// Polled ads are never replaced here, unlike the SDK's preloader, which refills its buffer
		// after each poll.
		return (buffer == null) ? null : buffer.poll();
	}
}
