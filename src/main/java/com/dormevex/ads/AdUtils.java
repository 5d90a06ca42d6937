/*
 * Gathers the ad helpers: static checks that decide whether ads may run on this device, consent
 * lookups, SDK start-up, and a per-activity object that owns one interstitial and one banner. init
 * must run first, since it creates the shared ConsentInfo that the constructor hands to each ad;
 * without it the requests come back null and nothing loads. The activity forwards onPause,
 * onResume and onDestroy, and setShowAdOnResume arms an interstitial for the next resume.
 */
package com.dormevex.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationStatus;
import com.google.android.libraries.ads.mobile.sdk.initialization.OnAdapterInitializationCompleteListener;

public class AdUtils
{
	/**
	 * Shared by all instances and set only by init; null means consent was never set up.
	 */
	static ConsentInfo   mConsentInfo;

	static private boolean isAirPlaneMode(Context context)
	{
		int mode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		return (mode != 0);
	}

	static private boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info == null) || (!info.isConnected())) {
			return false;
		}
		return true;
	}

	public static boolean isRestrictionEnabled(Context context)
	{
		if (!isAdSupportedPlatform(context)) {
			return false;
		} else if (!AdPreferences.getAdsEnabled(context)) {
			return false;
		}

		boolean airPlaneMode = AdUtils.isAirPlaneMode(context);
		boolean networkConnected = AdUtils.isNetworkConnected(context);

		// Reports a restriction only when airplane mode is on and no network is connected;
		// airplane mode with Wi-Fi still on returns false.
		if (airPlaneMode && !networkConnected) {
			return true;
		}
		return false;
	}

    public static long getTotalMemorySize(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(m);
		return m.totalMem;
    }

	public static boolean isExistTouchScreen(Context context)
	{
		UiModeManager uiModeManager = (UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE);
		// A TV UI mode counts as having no touch screen, even if the touch-screen feature is
		// declared.
		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			return false;
		}
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
	}

	public static boolean isAdSupportedPlatform(Context context)
	{
		if (!AdUtils.isExistTouchScreen(context)) {
			return false;
		}

		long mem = AdUtils.getTotalMemorySize(context);
		// Devices below 1 GiB of total RAM (1073741824 bytes) get no ads.
		if (mem < 1024 * 1024 * 1024) {
			return false;
		}
		return true;
	}

	public static boolean isAdConsentRequired()
	{
		if (mConsentInfo == null) {
			return false;
		}
		return mConsentInfo.isAdConsentRequired();
	}

	public static void showAdConsentForm(Activity activity, DialogInterface.OnDismissListener listener)
	{
		if (mConsentInfo != null) {
			mConsentInfo.showAdConsentForm(activity, listener);
		}
	}

	private	Activity		mActivity;

	protected	InterstitialAds			mInterstitialAd = null;
	public		void			setTestDevices()
	{
	}

	public AdUtils(Activity activity, int interstitialAdId, int bannerAdId)
	{
		// With ads disabled every field stays null, and the instance methods all check for null,
		// so they do nothing.
		if (!AdPreferences.getAdsEnabled(activity)) {
			return;
		}
		setTestDevices();

		mActivity = activity;
		// A resource ID of 0 means the activity has no ad of that kind.
		if (interstitialAdId != 0) {
			mInterstitialAd = new InterstitialAds(mActivity, null, mActivity.getString(interstitialAdId), mConsentInfo);
		}
		if (bannerAdId != 0) {
			mBannerAd = new BannerAds(mActivity, null, mActivity.getString(bannerAdId), mConsentInfo);
		}
	}

	public static void init(final Context context, final int adAppId)
	{
		if (!AdPreferences.getAdsEnabled(context)) {
			return;
		} else if (adAppId == 0) {
			return;
		}

		mConsentInfo = new ConsentInfo(context);

		// SDK initialization runs on its own thread; init returns before it completes.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				MobileAds.initialize(context, new InitializationConfig.Builder(
		    			context.getString(adAppId)).build(),
		    			new OnAdapterInitializationCompleteListener() {
		    				public void onAdapterInitializationComplete(InitializationStatus status) {
		    				}
		    			});
			}
		});
		thread.start();
	}

	private boolean	mShowAdOnResume = false;

	public void onPause()
	{
		if (mInterstitialAd != null) {
			mInterstitialAd.dismissDialog();
		}
	}

	public void onResume()
	{
		// Shows any pending interstitial after a short delay, then starts preloading so an ad is
		// ready next time.
		showInterstitialAd(true);
		loadInterstitialAd();
	}

	public void onDestroy(boolean forceShow)
	{
		if (forceShow) {
			// A forced show happens at once, with no delay, before the ads are destroyed.
			showInterstitialAd(false);
		}

		if (mInterstitialAd != null) {
			mInterstitialAd.onDestroy();
		}
		if (mBannerAd != null) {
			mBannerAd.onDestroy();
		}
	}

	public void loadInterstitialAd()
	{
		if (mInterstitialAd != null) {
			mInterstitialAd.loadAd();
		}
	}

	public void showInterstitialAd(boolean useDelay)
	{
		boolean result = false;
		if ((mInterstitialAd != null) && mShowAdOnResume) {
			result = mInterstitialAd.show(mActivity, useDelay);
		}
		// A pending show that displayed nothing stays pending for the next resume; a shown ad clears
		// the flag.
		mShowAdOnResume = (mShowAdOnResume && !result);
	}

	public void setShowAdOnResume(boolean enabled)
	{
		mShowAdOnResume = enabled;
	}

	protected BannerAds		mBannerAd = null;

	public static void addAdFrame(Activity activity, int bannerAdId)
	{
		if (!AdPreferences.getAdsEnabled(activity)) {
			return;
		} else if (bannerAdId == 0) {
			return;
		}

		BannerAds.addAdFrame(activity);
	}

	public void resetBannerAd()
	{
		if (mBannerAd != null) {
			mBannerAd.resetBannerAd();
		}
	}
}
