/*
 * Stand-in for Google's next-generation Mobile Ads SDK, which no reachable registry serves: only
 * the members that the app calls, serving placeholder ads with no network. See the README.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;

/** A banner size in dp. */
public class AdSize
{
	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	/** The given width, with a tenth of the screen's current height, kept between 50 and 90 dp. */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width)
	{
		int screenHeight = context.getResources().getConfiguration().screenHeightDp;
		return new AdSize(width, Math.max(50, Math.min(90, screenHeight / 10)));
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}
}
