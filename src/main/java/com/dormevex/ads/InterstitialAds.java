/*
 * Wraps the interstitial preloader for one ad unit: loadInternal starts preloading once per
 * instance, and show takes a ready ad either at once or after a progress dialog and delay.
 * dismissDialog hides that dialog when the activity pauses.
 */
package com.dormevex.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dormevex.emu.R;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.PreloadConfiguration;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdPreloader;

class InterstitialAds extends BaseAd
{
	private Handler					mHandler;
	private String					mAdUnitId;

	/**
	 * Set once the preloader has been started; later loads do nothing.
	 */
	boolean	mPreload = false;

	public InterstitialAds(Activity activity, Listener listener, String adUnitId, ConsentInfo info)
	{
		super(activity, listener, info);

		mAdUnitId = adUnitId;
		mHandler = new Handler(Looper.getMainLooper());

		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage(activity.getString(R.string.msg_game_loading_ads));
		mProgressDialog.setCancelable(false);
	}

	private ProgressDialog	mProgressDialog = null;

	protected AdRequest getAdRequest()
	{
		if (mConsentInfo == null) {
			return null;
		}
		boolean personalizedAd = mConsentInfo.isPersonalizedAd();

		AdRequest.Builder builder = new AdRequest.Builder(mAdUnitId);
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
		if (mAdUnitId == null) {
			return;
		}
		if (mPreload) {
			return;
		}

		AdRequest request = getAdRequest();
		if (request == null) {
			return;
		}

		PreloadConfiguration configuration =
				new PreloadConfiguration(request, 1);
		InterstitialAdPreloader.start(mAdUnitId, configuration);
		mPreload = true;
	}

	public boolean show(final Activity activity, boolean useDelay)
	{
		if (!isEnabledAds()) {
			return false;
		} else if (!InterstitialAdPreloader.isAdAvailable(mAdUnitId)) {
			return false;
		}

		// The delayed path returns true before the ad is shown; showInternal then runs on the main
		// looper 1500 ms later.
		if (useDelay) {
			mProgressDialog.show();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					showInternal(activity);
				}
			}, 1500);
		} else {
			showInternal(activity);
		}
		return true;
	}

	private boolean showInternal(final Activity activity)
	{
		// The preloader can be empty by then, in which case nothing is shown.
		final InterstitialAd ad = InterstitialAdPreloader.pollAd(mAdUnitId);
		if (ad == null) {
			return false;
		}
		ad.setAdEventCallback(new InterstitialAdEventCallback() {
			@Override
			public void onAdImpression() {
			}

			@Override
			public void onAdClicked() {
			}
		});
		ad.show(activity);
		return true;
	}

	public void dismissDialog()
	{
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
