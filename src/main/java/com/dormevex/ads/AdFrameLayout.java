/*
 * Reserves the banner's height before any ad arrives, so the banner frame has a size from the
 * first layout.
 */
package com.dormevex.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;

/**
 * The frame that holds the banner. Before an ad has loaded it has no content, so it takes the
 * anchored banner's height for its width, which gives BannerAds.getAdSize a size to request.
 */
public class AdFrameLayout extends FrameLayout
{
	public AdFrameLayout(Activity activity)
	{
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Only an empty frame with a known width is resized; once content gives it a height, the
		// normal measure stands. Example: 1080 px at density 3 asks for a 360 dp wide banner, and
		// its dp height is multiplied back into pixels.
		if ((getMeasuredHeight() == 0) && (width > 0)) {
			float density = getResources().getDisplayMetrics().density;
			AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
					getContext(), (int)(width / density));
			setMeasuredDimension(width, (int)(adSize.getHeight() * density));
		}
	}
}
