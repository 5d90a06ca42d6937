/*
 * Tests AdUtils on a simulated phone. After init with the ad app id, consent is required once; the
 * consent form's positive button must dismiss the form, record personalized ads and clear the
 * requirement. The restriction check is expected to turn on only when airplane mode is on and no
 * active network remains, neither being enough alone.
 */
package com.dormevex.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.dormevex.emu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest
{
	private Context mContext;

	/** A phone has a touch screen and more than 1 GiB of memory; Robolectric's device has neither. */
	public static void setUpPhone(Context context)
	{
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 4 GiB is 4294967296 bytes, past the int range, so the 4L makes the product a long.
		memory.totalMem = 4L * 1024 * 1024 * 1024;
		ShadowActivityManager activityManager = shadowOf((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
		activityManager.setMemoryInfo(memory);
	}

	@Before
	public void setUp()
	{
		mContext = RuntimeEnvironment.getApplication();
		setUpPhone(mContext);
		AdUtils.init(mContext, R.string.ad_app_id);
	}

	@Test
	public void consentIsAskedOnceAndRestrictionNeedsAirplaneModeWithoutNetwork()
	{
		assertTrue(AdUtils.isAdConsentRequired());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener set a flag the test can read, since
		// captured locals must be effectively final.
		boolean[] dismissed = { false };
		AdUtils.showAdConsentForm(activity, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				dismissed[0] = true;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dialog dismiss listeners arrive through a message on the main looper, so the looper is
		// idled before the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dismissed[0]);
		assertFalse(AdUtils.isAdConsentRequired());
		assertTrue(AdUtils.mConsentInfo.isPersonalizedAd());

		// Robolectric starts with airplane mode off and an active network, so there is no
		// restriction yet.
		assertFalse(AdUtils.isRestrictionEnabled(mContext));
		Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		assertFalse(AdUtils.isRestrictionEnabled(mContext));
		shadowOf((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(AdUtils.isRestrictionEnabled(mContext));
	}
}
