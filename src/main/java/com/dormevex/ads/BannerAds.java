/*
 * Places an adaptive anchored banner above an activity's content and loads it once the frame has a
 * size. The constructor rearranges the view tree to insert the frame; resetBannerAd, called as the
 * layout or orientation changes, hides the frame in landscape and loads in portrait. A load goes
 * through only after the frame has been measured and consent info exists.
 */
package com.dormevex.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

public class BannerAds extends BaseAd
{
	private String			mAdUnitId;

	boolean		mPreload = false;
	boolean		mLoaded = false;

	AdView			mAdView = null;
	AdFrameLayout	mAdFrame = null;

	protected BannerAds(Activity activity, Listener listener, String adUnitId, ConsentInfo info)
	{
		super(activity, listener, info);
		mAdUnitId = adUnitId;

		mAdFrame = addAdFrame(activity);
		mAdView = new AdView(activity);
		mAdFrame.addView(mAdView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		mAdFrame.setBackgroundColor(Color.BLACK);
	}

	private boolean isLandscape()
	{
		int orientation = mActivity.getResources().getConfiguration().orientation;
		return (orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	private AdSize getAdSize()
	{
		int adWidth = mAdFrame.getWidth();
		int adHeight = mAdFrame.getHeight();
		// The frame has no size until it has been laid out; returning null makes loadInternal skip
		// this attempt.
		if ((adWidth == 0) || (adHeight == 0)) {
			return null;
		}

		float density = mActivity.getResources().getDisplayMetrics().density;
		// Converts pixels to dp, for example 1080 px at density 2.75 gives 392 dp.
		int adWidthDp = (int)(adWidth / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
				mActivity, adWidthDp);
	}

	public void resetBannerAd()
	{
		if (isLandscape()) {
			mAdFrame.setVisibility(View.GONE);
		} else {
			mAdFrame.setVisibility(View.VISIBLE);
			loadAd();
		}
	}

	public static AdFrameLayout addAdFrame(Activity activity)
	{
		// Expects the content view's first child to be a LinearLayout; its first child is moved
		// below the new frame, which only takes the banner's height while the moved view fills the
		// remaining space.
		LinearLayout root = (LinearLayout)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		View frame = root.getChildAt(0);
		root.removeView(frame);

		AdFrameLayout adFrame = new AdFrameLayout(activity);
		root.addView(adFrame, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(frame, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		return adFrame;
	}

	protected BannerAdRequest getAdRequest()
	{
		AdSize adSize = getAdSize();
		if (adSize == null) {
			return null;
		}
		if (mConsentInfo == null) {
			return null;
		}
		boolean personalizedAd = mConsentInfo.isPersonalizedAd();

		BannerAdRequest.Builder builder = new BannerAdRequest.Builder(
				mAdUnitId, adSize);
		if (!personalizedAd) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.setGoogleExtrasBundle(extras);
		}

		return builder.build();
	}

	@Override
	protected void loadInternal()
	{
		// mPreload is set only after a request is sent, so each instance loads at most once; a
		// skipped attempt with no request leaves it false, and a later resetBannerAd can retry.
		if (mPreload || mLoaded) {
			return;
		}
		BannerAdRequest request = getAdRequest();
		if (request == null) {
			return;
		}
		mAdView.loadAd(request, new AdLoadCallback<BannerAd>() {
			@Override
			public void onAdLoaded(BannerAd ad) {
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
			}
		});
		mPreload = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if ((mAdFrame != null) && (mAdView != null)) {
			mAdFrame.removeView(mAdView);
			mAdView.destroy();
			mAdFrame = null;
			mAdView = null;
		}
	}
}
