/*
 * Checks, under Robolectric, how UpdateActivity retires legacy settings. Its static
 * updatePrefsFromJohn must leave both the layout_default_portrait store and the default
 * preferences alone until RomList_Path0 is present, then empty both, and isUpdated reports whether
 * that clearing happened. The second test starts the activity and expects an alert whose message
 * fills the app name into both placeholders and whose positive button finishes the activity.
 */
package com.dormevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dormevex.emu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest
{
	@Test
	public void clearsLegacySettingsOnlyWhenTheLegacyPathIsThere()
	{
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences portrait = context.getSharedPreferences("layout_default_portrait", Context.MODE_PRIVATE);
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so both values are stored before updatePrefsFromJohn reads
		// them.
		portrait.edit().putInt("x", 1).commit();
		defaults.edit().putString("RomList_Path1", "/roms").commit();

		// With only RomList_Path1 set, nothing is cleared and isUpdated stays false.
		UpdateActivity.updatePrefsFromJohn(context);
		assertTrue(portrait.contains("x"));
		assertFalse(UpdateActivity.isUpdated());

		defaults.edit().putString("RomList_Path0", "/roms").commit();
		UpdateActivity.updatePrefsFromJohn(context);
		assertTrue(portrait.getAll().isEmpty());
		assertTrue(defaults.getAll().isEmpty());
		assertTrue(UpdateActivity.isUpdated());
	}

	@Test
	public void showsTheNoticeAndFinishesOnOk()
	{
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String name = activity.getString(R.string.app_name);
		assertEquals(activity.getString(R.string.msg_update_from_legacy, name, name),
				shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
