/*
 * Starts the app. The first screen runs the legacy-settings step and opens the update notice when
 * UpdateActivity.isUpdated holds. It then initialises the ads, asks for ad consent and lists ROM
 * names from the ROM list preferences of every supported type, sorted into one plain list.
 * ImportActivity and this screen share the reload flag in the default preferences: an import sets
 * it, and onResume clears it and reloads. The ad object follows the activity's resume, pause and
 * destroy.
 */
package com.dormevex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevex.ads.AdUtils;
import com.dormevex.billing.PurchaseMan;
import com.dormevex.emu.R;
import com.dormevex.engine.EmuEngine;
import com.dormevex.fileutils.FileEx;
import com.dormevex.utils.RomListPreferences;
import com.dormevex.utils.TextFormatter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The ROM list screen and the app's start: it clears legacy settings, sets the ads going and lists
 * the names of the listed ROMs.
 */
public class RomListActivity extends BaseActivity
{
	private static final String PREF_RELOAD_VIEW = "romlist_reload_view";
	private static final int    REQ_IMPORT = 1;
	private static final int    MENU_IMPORT = 1;
	private static final int    MENU_REMOVE_ADS = 2;

	protected AdUtils mAdUtils;

	/**
	 * Written with commit, so the flag is stored before the call returns and an onResume that
	 * follows sees it.
	 */
	public static void setReloadView(Context context, boolean reload)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREF_RELOAD_VIEW, reload).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Legacy settings go first: clearing them clears the default preferences, where the ads
		// settings live.
		UpdateActivity.updatePrefsFromJohn(this);
		if (UpdateActivity.isUpdated()) {
			startActivity(new Intent(this, UpdateActivity.class));
		}
		AdUtils.init(this, R.string.ad_app_id);

		setContentView(R.layout.activity_romlist);
		mAdUtils = new AdUtils(this, R.string.ad_unit_interstitial, R.string.ad_unit_banner);
		// The banner needs the frame's size, which the layout gives.
		findViewById(android.R.id.content).post(new Runnable() {
			public void run()
			{
				mAdUtils.resetBannerAd();
			}
		});
		// Shown whenever AdUtils reports that consent is required; with a null listener, nothing
		// here waits for the answer.
		if (AdUtils.isAdConsentRequired()) {
			AdUtils.showAdConsentForm(this, null);
		}

		ListView list = findViewById(android.R.id.list);
		TextView empty = findViewById(android.R.id.empty);
		// With no ROMs listed, the empty view shows the help text in place of the list.
		empty.setText(new TextFormatter(this).getHelpText(this));
		list.setEmptyView(empty);
		loadRomList();
	}

	private void loadRomList()
	{
		ArrayList<String> names = new ArrayList<String>();
		// Names are gathered type by type with no merging, so one name listed under two types
		// shows twice.
		for (int romType : EmuEngine.ROM_TYPES) {
			if (EmuEngine.isSupportedRomType(romType)) {
				for (FileEx file : RomListPreferences.loadRomList(this, romType).keySet()) {
					names.add(file.getName());
				}
			}
		}
		// Natural String order, so case matters: "Zelda.gba" sorts before "apple.nes".
		Collections.sort(names);
		ListView list = findViewById(android.R.id.list);
		// A new adapter each time, so a reload replaces the whole list rather than merging into
		// it.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// ImportActivity sets the flag once it has listed a new ROM.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_RELOAD_VIEW, false)) {
			// Cleared before reloading, so the next resume reloads only if another import sets the
			// flag again.
			setReloadView(this, false);
			loadRomList();
		}
		mAdUtils.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mAdUtils.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mAdUtils.onDestroy(false);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_IMPORT, Menu.NONE, R.string.menu_import);
		// Without purchases, the menu holds the import item alone.
		if (PurchaseMan.isPurchaseEnabled()) {
			menu.add(Menu.NONE, MENU_REMOVE_ADS, Menu.NONE, R.string.menu_remove_ads);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case MENU_IMPORT:
			// With no data ImportActivity opens the document picker. An import sets the reload
			// flag, which onResume reads.
			startActivityForResult2(new Intent(this, ImportActivity.class), REQ_IMPORT);
			return true;
		case MENU_REMOVE_ADS:
			PurchaseMan.startPurchase(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
