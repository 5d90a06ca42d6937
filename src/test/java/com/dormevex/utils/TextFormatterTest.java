/*
 * Tests TextFormatter's strings: the last-played label by day count, file sizes in steps of 1024,
 * the ROM information text, the help text listing supported extensions, and a star count by days.
 * Expected strings come from the same resources, so the tests pin down which resource and
 * arguments are chosen, not the wording.
 */
package com.dormevex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dormevex.emu.R;
import com.dormevex.engine.EmuEngine;
import com.dormevex.fileutils.FileEx;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TextFormatterTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private Context mContext;
	private TextFormatter mFormatter;

	@Before
	public void setUp()
	{
		mContext = RuntimeEnvironment.getApplication();
		mFormatter = new TextFormatter(mContext);
	}

	private void assertLastPlayed(int days, int resId, Object... args)
	{
		// A time of 86400000 ms, one day, is passed because 0 means never played; only the tail in
		// parentheses is checked.
		String text = mFormatter.formatLastPlayed(days, 86400000L);
		assertTrue(text, text.endsWith(" (" + mContext.getString(resId, args) + ")"));
	}

	@Test
	public void lastPlayedCountsDaysMonthsAndYears()
	{
		assertEquals(mContext.getString(R.string.msg_romlist_not_played), mFormatter.formatLastPlayed(5, 0));
		assertLastPlayed(-2, R.string.format_romlist_future, 2);
		assertLastPlayed(0, R.string.format_romlist_today);
		assertLastPlayed(1, R.string.format_romlist_yesterday);
		assertLastPlayed(29, R.string.format_romlist_days, 29);
		// 45 days reads as 1 month and 200 as 6, 400 as 1 year and 800 as 2; -2 days give the
		// future text with 2.
		assertLastPlayed(45, R.string.format_romlist_month, 1);
		assertLastPlayed(200, R.string.format_romlist_months, 6);
		assertLastPlayed(400, R.string.format_romlist_year, 1);
		assertLastPlayed(800, R.string.format_romlist_years, 2);
	}

	@Test
	public void fileSizeStepsBy1024()
	{
		assertEquals(mContext.getString(R.string.format_romlist_filesize_error), mFormatter.formatFileSize(0));
		assertEquals("1023 bytes", mFormatter.formatFileSize(1023));
		// 1536 / 1024 = 1.5, shown to one decimal; below 1024 the raw byte count shows, and 0
		// gives the error text.
		assertEquals("1.5 KB", mFormatter.formatFileSize(1536));
		assertEquals("1.0 MB", mFormatter.formatFileSize(1024 * 1024));
		assertEquals("2.0 GB", mFormatter.formatFileSize(2L * 1024 * 1024 * 1024));
	}

	@Test
	public void informationTextNamesTheRom() throws Exception
	{
		File rom = mTemp.newFile("game.gba");
		Files.write(rom.toPath(), new byte[2048]);
		RomInfo.Item item = new RomInfo.Item();
		item.file = FileEx.fromPath(mContext, rom.getPath());
		item.nameExt = "game.gba";
		item.romType = EmuEngine.TYPE_GBA;
		item.dir = rom.getParent();
		item.size = 2048;
		// The 2048 bytes appear twice as 2.0 KB, and with no history the not-played text fills the
		// last slot.
		assertEquals(mContext.getString(R.string.format_romlist_rom_info, "game.gba", "GBA", rom.getParent(),
				"2.0 KB", "2.0 KB", mContext.getString(R.string.msg_romlist_not_played)),
				mFormatter.getInformationText(mContext, item));
	}

	@Test
	public void helpTextListsEverySupportedTypeForTheStorage()
	{
		String list = "\t.zip (holding one ROM)\n\t.nes\n\t.smc\n\t.sfc\n\t.gbc\n\t.gb\n\t.gba\n";
		assertEquals(mContext.getString(R.string.format_romlist_help2, list), mFormatter.getHelpText(mContext));
		// Legacy external storage swaps help2 for help1, with the same extension list.
		ShadowEnvironment.setIsExternalStorageLegacy(true);
		assertEquals(mContext.getString(R.string.format_romlist_help1, list), mFormatter.getHelpText(mContext));
	}

	@Test
	public void starCountBounds()
	{
		// Pairs of days and stars: 0 to 3 days give 3, 4 to 14 give 2, 15 to 29 give 1, and
		// negative counts or 30 and more give 0.
		int[][] cases = { { -1, 0 }, { 0, 3 }, { 3, 3 }, { 4, 2 }, { 14, 2 }, { 15, 1 }, { 29, 1 }, { 30, 0 } };
		for (int[] c : cases) {
			assertEquals("days " + c[0], c[1], mFormatter.getStarCount(c[0]));
		}
	}
}
