/*
 * Exercises RomListPreferences, which keeps ROM lists per type, a history capped at sixteen and
 * favorites in SharedPreferences, along with DocumentUtils' tree permissions. The tests seed the
 * romlist_history and romlist_favorites stores directly, then check that adding, replacing and
 * deleting a path reach every store. FileEx.fromPath takes both plain paths and content tree URIs
 * here.
 */
package com.dormevex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.dormevex.engine.EmuEngine;
import com.dormevex.fileutils.DocumentUtils;
import com.dormevex.fileutils.FileEx;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RomListPreferencesTest
{
	/**
	 * Root of external-storage document tree URIs; the percent-encoded suffixes hold ':' as %3A
	 * and '/' as %2F.
	 */
	private static final String TREES = "content://com.android.externalstorage.documents/tree/";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private Context mContext;

	@Before
	public void setUp()
	{
		mContext = RuntimeEnvironment.getApplication();
	}

	private FileEx file(String path)
	{
		return FileEx.fromPath(mContext, path);
	}

	@Test
	public void listsFilesPerType()
	{
		assertTrue(RomListPreferences.isRomListEmpty(mContext));
		RomListPreferences.addFile(mContext, EmuEngine.TYPE_GBA, file("/roms/a.gba"));
		// The same name in another folder leaves the GBA list at one entry, and isExistFile looks
		// entries up by name alone.
		RomListPreferences.addFile(mContext, EmuEngine.TYPE_GBA, file("/other/a.gba"));
		assertFalse(RomListPreferences.isRomListEmpty(mContext));
		assertEquals(1, RomListPreferences.loadRomList(mContext, EmuEngine.TYPE_GBA).size());
		assertTrue(RomListPreferences.isExistFile(mContext, EmuEngine.TYPE_GBA, "a.gba"));
		assertFalse(RomListPreferences.isExistFile(mContext, EmuEngine.TYPE_NES, "a.gba"));
	}

	@Test
	public void historyKeepsTheNewestSixteen()
	{
		SharedPreferences history = mContext.getSharedPreferences("romlist_history", Context.MODE_PRIVATE);
		for (int i = 0; i < 16; i++) {
			// Each value is type,time with time 1000 + (i + 5) % 16, so file 11 gets 1000, the
			// oldest, and file 10 gets 1015, the newest.
			history.edit().putString("/roms/" + i + ".nes", "1," + (1000 + ((i + 5) % 16))).commit();
		}
		// The seventeenth entry must push out the oldest time, not the first key written, so the
		// store stays at sixteen.
		RomListPreferences.addToHistory(mContext, file("/roms/new.nes"), EmuEngine.TYPE_NES);
		assertEquals(16, history.getAll().size());
		assertFalse(history.contains("/roms/11.nes"));
		assertTrue(history.getString("/roms/new.nes", "").startsWith(EmuEngine.TYPE_NES + ","));
	}

	@Test
	public void favoritesGetTheirTypeFromTheListsOrAreDropped()
	{
		RomListPreferences.addFile(mContext, EmuEngine.TYPE_SFC, file("/roms/b.sfc"));
		SharedPreferences favorites = mContext.getSharedPreferences("romlist_favorites", Context.MODE_PRIVATE);
		// One favorite has an empty type and one names a file in no list: loading must fill in the
		// first from the SFC list, write it back, and drop the second.
		favorites.edit().putString("/roms/b.sfc", "").putString("/roms/gone.sfc", "0").commit();

		assertEquals(Arrays.asList(EmuEngine.TYPE_SFC),
				new ArrayList<>(RomListPreferences.loadFavoritesList(mContext).values()));
		assertEquals(String.valueOf(EmuEngine.TYPE_SFC), favorites.getString("/roms/b.sfc", null));
		assertFalse(favorites.contains("/roms/gone.sfc"));
	}

	@Test
	public void replaceAndDeleteReachFavoritesAndHistory()
	{
		FileEx src = file("/roms/c.gb");
		FileEx dst = file("/roms/d.gb");
		RomListPreferences.addFile(mContext, EmuEngine.TYPE_GBC, src);
		RomListPreferences.addToFavorites(mContext, src, EmuEngine.TYPE_GBC);
		RomListPreferences.addToHistory(mContext, src, EmuEngine.TYPE_GBC);

		// replacePath must rename the entry in its type list and in favorites and history alike.
		RomListPreferences.replacePath(mContext, EmuEngine.TYPE_GBC, src, dst);
		assertTrue(RomListPreferences.isExistFile(mContext, EmuEngine.TYPE_GBC, "d.gb"));
		assertFalse(RomListPreferences.isExistFile(mContext, EmuEngine.TYPE_GBC, "c.gb"));
		assertFalse(RomListPreferences.isFavorites(mContext, src));
		assertTrue(RomListPreferences.isFavorites(mContext, dst));
		assertEquals("/roms/d.gb", RomListPreferences.loadHistoryList(mContext).keySet().iterator().next().getRawPath());

		// Deleting the last entry must leave every type list, favorites and history empty.
		RomListPreferences.deletePath(mContext, EmuEngine.TYPE_GBC, dst);
		assertTrue(RomListPreferences.isRomListEmpty(mContext));
		assertFalse(RomListPreferences.isFavorites(mContext, dst));
		assertTrue(RomListPreferences.loadHistoryList(mContext).isEmpty());
	}

	@Test
	public void deleteDuplicateFilesKeepsOneOfEachNameAndSize() throws Exception
	{
		ArrayList<FileEx> files = new ArrayList<>();
		// Names compare with case: x/A.nes stays apart from the two 1-byte a.nes files, one of
		// which goes, and the b.nes pair differ in size (1 and 2 bytes), so both stay; five files
		// become four.
		for (String path : new String[] { "x/A.nes", "y/a.nes", "z/a.nes", "x/b.nes", "y/b.nes" }) {
			File f = new File(mTemp.getRoot(), path);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[path.startsWith("y/b") ? 2 : 1]);
			files.add(file(f.getPath()));
		}
		RomListPreferences.deleteDuplicateFiles(files);
		Set<String> names = new HashSet<>();
		for (FileEx f : files) {
			names.add(f.getRawPath().substring(mTemp.getRoot().getPath().length() + 1));
		}
		// Which of y/a.nes and z/a.nes survives is left open, so only the other three names are
		// checked.
		assertEquals(4, files.size());
		assertTrue(names.containsAll(Arrays.asList("x/A.nes", "x/b.nes", "y/b.nes")));
	}

	@Test
	public void cleanupReleasesTheTreesThatNoListUses()
	{
		for (String tree : new String[] { "primary%3AListed", "primary%3AKept", "primary%3AUnused" }) {
			// Three trees get persisted permissions: one for a listed ROM, one for the file passed
			// to the cleanup, and one for nothing.
			DocumentUtils.takePersistableUriPermission(mContext, Uri.parse(TREES + tree));
		}
		RomListPreferences.addFile(mContext, EmuEngine.TYPE_NES,
				file(TREES + "primary%3AListed/document/primary%3AListed%2Fe.nes"));

		// Cleanup must keep the trees still used by a list or by the given file and release the
		// rest.
		RomListPreferences.cleanupUriPermission(mContext,
				file(TREES + "primary%3AKept/document/primary%3AKept%2Ff.nes"));

		Set<String> left = new HashSet<>();
		for (UriPermission permission : mContext.getContentResolver().getPersistedUriPermissions()) {
			left.add(permission.getUri().toString());
		}
		assertEquals(new HashSet<>(Arrays.asList(TREES + "primary%3AListed", TREES + "primary%3AKept")), left);

		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// showDir is expected to start the document-tree picker for a result, opening at the given
		// tree through EXTRA_INITIAL_URI.
		DocumentUtils.showDir(activity, 7, Uri.parse(TREES + "primary%3AKept"));
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, intent.getAction());
		assertEquals(Uri.parse(TREES + "primary%3AKept"), intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
	}
}
