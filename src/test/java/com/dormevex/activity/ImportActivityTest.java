/*
 * Robolectric tests of ImportActivity, fed by RomProvider, a content provider registered under a
 * test authority that serves files from the temporary folder. startImport writes a file, opens it
 * with a VIEW intent and waits for the activity's answer dialog; click presses a button and runs
 * what it posts. The copy is handed back from another thread, so waitUntil idles the main looper
 * in a polling loop. The tests cover a full import, refusals, a duplicate, a cancel, the document
 * picker when no data is given, and zip typing through EmuEngine.
 */
package com.dormevex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;

import com.dormevex.emu.R;
import com.dormevex.engine.EmuEngine;
import com.dormevex.fileutils.FileEx;
import com.dormevex.utils.RomListPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest
{
	private static final String AUTHORITY = "com.dormevex.test.roms";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/** Serves the files of the test's folder by name, as a document provider would. */
	public static class RomProvider extends ContentProvider
	{
		/**
		 * Static because Robolectric builds the provider itself; setUp points it at each test's
		 * folder.
		 */
		static File sDir;
		/**
		 * Records which thread opened a file, so a test can check that the copy left the main
		 * thread.
		 */
		static Thread sOpenThread;

		private File getFile(Uri uri)
		{
			// Only the last path segment is used, so a URI ending in /game.nes maps to game.nes in
			// sDir.
			return new File(sDir, uri.getLastPathSegment());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			File file = getFile(uri);
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// Every requested column gets the file name except SIZE, which gets the file's
				// length, so DISPLAY_NAME and SIZE queries both work from one row.
				row[i] = OpenableColumns.SIZE.equals(projection[i]) ? (Object)file.length() : file.getName();
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException
		{
			sOpenThread = Thread.currentThread();
			return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private Context mContext;

	@Before
	public void setUp()
	{
		mContext = org.robolectric.RuntimeEnvironment.getApplication();
		RomProvider.sDir = mTemp.getRoot();
		Robolectric.setupContentProvider(RomProvider.class, AUTHORITY);
	}

	/** Starts the import of a served file as a VIEW intent would, and waits for its dialog. */
	private ImportActivity startImport(String name, byte[] data) throws Exception
	{
		Files.write(new File(mTemp.getRoot(), name).toPath(), data);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://" + AUTHORITY + "/" + name));
		ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
		// ProgressDialog is an AlertDialog too, so it is excluded; otherwise the wait would end on
		// the progress dialog rather than the answer dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return activity;
	}

	/** Idles the main looper until done holds, 5 s at most, for work another thread hands back. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException
	{
		// 500 rounds of 10 ms give the 5 s limit; on timeout it simply returns, and the next
		// assertion fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String getMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs what the button's handler posted before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void importsAViewedRomIntoItsFolderAndList() throws Exception
	{
		byte[] rom = { 'N', 'E', 'S', 0x1a, 1, 2, 3 };
		ImportActivity activity = startImport("game.nes", rom);
		// The confirm dialog names the file and the type name that EmuEngine gives for .nes.
		assertEquals(mContext.getString(R.string.msg_import_confirm, "game.nes", "NES"), getMessage());

		// The copy runs off the main thread; the activity finishes once it is done.
		click(AlertDialog.BUTTON_POSITIVE);
		waitUntil(activity::isFinishing);
		assertFalse(RomProvider.sOpenThread == Looper.getMainLooper().getThread());

		// The copy lands in the NES folder under the external files folder, where FileNameMan
		// places it.
		File dst = new File(mContext.getExternalFilesDir(null), "NES/game.nes");
		assertArrayEquals(rom, Files.readAllBytes(dst.toPath()));
		assertTrue(RomListPreferences.isExistFile(mContext, EmuEngine.TYPE_NES, "game.nes"));
		assertEquals(mContext.getString(R.string.msg_import_completed), ShadowToast.getTextOfLatestToast());
		// RomListActivity reads this same key on resume, so the list reloads once this screen
		// closes.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("romlist_reload_view", false));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusesUnknownAndImportedFilesAndCancels() throws Exception
	{
		ImportActivity activity = startImport("notes.txt", new byte[] { 1 });
		// The .txt extension has no ROM type, so the file is refused with its name in the message.
		assertEquals(mContext.getString(R.string.msg_import_not_available, "notes.txt"), getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// A first import of game.gb completes, so the second one finds it listed.
		activity = startImport("game.gb", new byte[] { 2 });
		click(AlertDialog.BUTTON_POSITIVE);
		waitUntil(activity::isFinishing);
		startImport("game.gb", new byte[] { 2 });
		// The .gb extension is typed as GBC, and the repeat is refused as already imported.
		assertEquals(mContext.getString(R.string.msg_import_already_imported, "game.gb", "GBC"), getMessage());

		activity = startImport("other.sfc", new byte[] { 3 });
		// Declining leaves neither a copy nor a list entry.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertFalse(new File(mContext.getExternalFilesDir(null), "SFC/other.sfc").exists());
		assertFalse(RomListPreferences.isExistFile(mContext, EmuEngine.TYPE_SFC, "other.sfc"));
	}

	@Test
	public void withoutDataOpensThePickerAndACancelledPickFinishes()
	{
		// Built without an intent, so there is no data and the activity turns to the document
		// picker.
		ImportActivity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

		// A cancelled pick alone is enough to finish the activity.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void typesAZipByTheRomInside() throws Exception
	{
		File zip = mTemp.newFile("pack.zip");
		// readme.txt comes first, so findZipRom must skip it to reach the ROM.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("readme.txt"));
			out.write(new byte[10]);
			out.putNextEntry(new ZipEntry("game.gba"));
			out.write(new byte[300]);
		}
		FileEx file = FileEx.fromPath(mContext, zip.getPath());
		assertEquals(EmuEngine.TYPE_GBA, EmuEngine.getROMType(mContext, file, "zip"));
		// The size is the 300 bytes of game.gba counted from the stream, not the zip file's
		// length.
		assertEquals(300, EmuEngine.getROMSize(mContext, file));

		File empty = mTemp.newFile("empty.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(empty))) {
			out.putNextEntry(new ZipEntry("readme.txt"));
		}
		// A zip with no ROM entry makes findZipRom return null, so the type is 0.
		assertEquals(0, EmuEngine.getROMType(mContext, FileEx.fromPath(mContext, empty.getPath()), "zip"));
	}
}
