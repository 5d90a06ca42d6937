/*
 * Stand-in for Google's next-generation Mobile Ads SDK, which no reachable registry serves: only
 * the members that the app calls, serving placeholder ads with no network. See the README.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;

/** Shows a plain grey placeholder of the requested size once a banner has loaded. */
public class AdView extends View
{
	private AdSize mAdSize;

	public AdView(Context context)
	{
		super(context);
	}

	public void loadAd(BannerAdRequest request, AdLoadCallback<BannerAd> callback)
	{
		mAdSize = request.getAdSize();
		setBackgroundColor(Color.LTGRAY);
		requestLayout();
		// Loading succeeds at once and never fails here, unlike the SDK, whose load goes over the
		// network.
		callback.onAdLoaded(new BannerAd());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mAdSize == null) {
			setMeasuredDimension(0, 0);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int)(mAdSize.getWidth() * density), (int)(mAdSize.getHeight() * density));
	}

	public void destroy()
	{
		mAdSize = null;
		setBackground(null);
	}
}
