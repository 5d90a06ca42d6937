package com.dormevex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dormevex.emu.R;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdPreloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest
{
	/** A screen whose content is a LinearLayout, as the ROM list's is. */
	public static class ContentActivity extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(new View(this));
			setContentView(root);
		}
	}

	private Context mContext;

	@Before
	public void setUp()
	{
		// A phone has a touch screen and more than 1 GiB of memory; Robolectric's device has neither.
		mContext = RuntimeEnvironment.getApplication();
		shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 4L * 1024 * 1024 * 1024;
		ShadowActivityManager activityManager = shadowOf((ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE));
		activityManager.setMemoryInfo(memory);
		AdUtils.init(mContext, R.string.ad_app_id);
	}

	@Test
	public void consentIsAskedOnceAndRestrictionNeedsAirplaneModeWithoutNetwork()
	{
		assertTrue(AdUtils.isAdConsentRequired());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] dismissed = { false };
		AdUtils.showAdConsentForm(activity, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				dismissed[0] = true;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dismissed[0]);
		assertFalse(AdUtils.isAdConsentRequired());
		assertTrue(AdUtils.mConsentInfo.isPersonalizedAd());

		assertFalse(AdUtils.isRestrictionEnabled(mContext));
		Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		assertFalse(AdUtils.isRestrictionEnabled(mContext));
		shadowOf((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(AdUtils.isRestrictionEnabled(mContext));
	}

	@Test
	public void bannerSitsAboveTheContentAndTheInterstitialShowsOnce()
	{
		ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
		ContentActivity activity = controller.get();
		AdUtils ads = new AdUtils(activity, R.string.ad_unit_interstitial, R.string.ad_unit_banner);
		LinearLayout root = (LinearLayout)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(ads.mBannerAd.mAdFrame, root.getChildAt(0));

		shadowOf(Looper.getMainLooper()).idle();
		ads.resetBannerAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ads.mBannerAd.mPreload);
		assertTrue(ads.mBannerAd.mAdView.getHeight() > 0);

		RuntimeEnvironment.setQualifiers("+land");
		ads.resetBannerAd();
		assertEquals(View.GONE, ads.mBannerAd.mAdFrame.getVisibility());

		String unit = activity.getString(R.string.ad_unit_interstitial);
		ads.setShowAdOnResume(true);
		ads.loadInterstitialAd();
		assertTrue(InterstitialAdPreloader.isAdAvailable(unit));
		ads.onResume();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(InterstitialAdPreloader.isAdAvailable(unit));
		ads.onPause();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withAdsSwitchedOffNoAdIsBuilt()
	{
		AdPreferences.setAdsEnabled(mContext, false);
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		AdUtils ads = new AdUtils(activity, R.string.ad_unit_interstitial, R.string.ad_unit_banner);
		assertNull(ads.mBannerAd);
		assertNull(ads.mInterstitialAd);
		ads.setShowAdOnResume(true);
		ads.onResume();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
