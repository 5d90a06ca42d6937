/*
 * Robolectric tests of RomListActivity's start, ads and list, each starting from the ad setup that
 * AdUtilsTest.setUpPhone provides. They drive the activity through an ActivityController so that
 * pause and resume can be replayed. They idle the main looper so that the banner's posted reset
 * runs. getRoot reaches the layout's top LinearLayout, whose first child is the ad frame when ads
 * are on.
 */
package com.dormevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevex.ads.AdFrameLayout;
import com.dormevex.ads.AdPreferences;
import com.dormevex.ads.AdUtilsTest;
import com.dormevex.emu.R;
import com.dormevex.engine.EmuEngine;
import com.dormevex.fileutils.FileEx;
import com.dormevex.utils.RomListPreferences;
import com.dormevex.utils.TextFormatter;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdPreloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RomListActivityTest
{
	private Context mContext;

	@Before
	public void setUp()
	{
		mContext = RuntimeEnvironment.getApplication();
		AdUtilsTest.setUpPhone(mContext);
	}

	private static LinearLayout getRoot(RomListActivity activity)
	{
		// The content frame's first child is the activity_romlist root.
		return (LinearLayout)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theStartClearsLegacySettingsSetsTheAdsGoingAndListsTheRoms() throws Exception
	{
		// A legacy RomList_Path0 setting is stored first; the start then opens UpdateActivity.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("RomList_Path0", "/roms").commit();
		ActivityController<RomListActivity> controller = Robolectric.buildActivity(RomListActivity.class).setup();
		RomListActivity activity = controller.get();
		Intent update = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		// With no consent stored, the consent dialog is the latest dialog shown.
		assertEquals(activity.getString(R.string.msg_ad_consent),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Shown, the notice resets the flag that started it.
		Robolectric.buildActivity(UpdateActivity.class, update).setup();

		// Runs the posted resetBannerAd after layout has given the frame its size.
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout root = getRoot(activity);
		AdFrameLayout adFrame = (AdFrameLayout)root.getChildAt(0);
		// Child 1 wraps the list, so the ad frame sits above it.
		assertTrue(((ViewGroup)root.getChildAt(1)).getChildAt(0) instanceof ListView);
		// The banner view inside the frame was laid out with a height.
		assertTrue(adFrame.getChildAt(0).getHeight() > 0);

		ListView list = (ListView)activity.findViewById(android.R.id.list);
		assertEquals(new TextFormatter(activity).getHelpText(activity),
				((TextView)list.getEmptyView()).getText().toString());

		RomListPreferences.addFile(mContext, EmuEngine.TYPE_GBA, FileEx.fromPath(mContext, "/roms/game.gba"));
		// The list changes only through the reload flag, so the test sets it as ImportActivity
		// would.
		RomListActivity.setReloadView(mContext, true);
		// Pausing and resuming makes onResume read the flag and reload.
		controller.pause().resume();
		assertEquals("game.gba", list.getAdapter().getItem(0));
		// Reading with a true default shows that the flag was stored as false, not merely missing.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("romlist_reload_view", true));

		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Item 0 is the import item; its intent carries no data, so ImportActivity will open the
		// picker.
		activity.onOptionsItemSelected(menu.getItem(0));
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ImportActivity.class.getName(), picker.getComponent().getClassName());
		assertNull(picker.getData());

		// Item 1 exists only because purchases are enabled in this setup.
		activity.onOptionsItemSelected(menu.getItem(1));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.msg_purchase_loading), shadowOf((ProgressDialog)loading).getMessage());
		// The purchase ends in its error without a store; it is let end here.
		ImportActivityTest.waitUntil(() -> !loading.isShowing());
	}

	@Test
	public void theBannerHidesInLandscapeAndAPendingInterstitialShowsOnResume()
	{
		ActivityController<RomListActivity> controller = Robolectric.buildActivity(RomListActivity.class).setup();
		RomListActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Switching to landscape and resetting the banner again hides the ad frame.
		RuntimeEnvironment.setQualifiers("+land");
		activity.mAdUtils.resetBannerAd();
		assertEquals(View.GONE, getRoot(activity).getChildAt(0).getVisibility());

		// The first resume preloaded an ad; the next one shows it once a show is pending.
		String unit = activity.getString(R.string.ad_unit_interstitial);
		assertTrue(InterstitialAdPreloader.isAdAvailable(unit));
		// A pending show makes the next resume put up a loading dialog, and within 1.5 s the
		// preloaded ad is used up.
		activity.mAdUtils.setShowAdOnResume(true);
		controller.pause().resume();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(InterstitialAdPreloader.isAdAvailable(unit));
		// Pausing closes the loading dialog.
		controller.pause();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withAdsSwitchedOffNoAdIsBuilt()
	{
		// Stored before the start, so the activity never builds the ad frame.
		AdPreferences.setAdsEnabled(mContext, false);
		ActivityController<RomListActivity> controller = Robolectric.buildActivity(RomListActivity.class).setup();
		RomListActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the list's container remains in the root.
		assertEquals(1, getRoot(activity).getChildCount());
		activity.mAdUtils.setShowAdOnResume(true);
		controller.pause().resume();
		// A pending show does nothing while ads are off.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
