/*
 * Checks PurchaseMan.startPurchase when no billing store answers: a loading dialog shows at once,
 * and once the background attempt fails, the purchase-error toast appears, the dialog is gone and
 * ads stay enabled.
 */
package com.dormevex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.dormevex.activity.ImportActivityTest;
import com.dormevex.ads.AdPreferences;
import com.dormevex.emu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManTest
{
	@Test
	public void withoutAStoreThePurchaseEndsInItsErrorAndAdsStayOn() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PurchaseMan.startPurchase(activity);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// The failure arrives asynchronously, so the test polls with ImportActivityTest.waitUntil
		// until any toast has been shown.
		ImportActivityTest.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.msg_purchase_error), ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());
		assertTrue(AdPreferences.getAdsEnabled(activity));
	}
}
