/*
 * Holds one ROM list entry as public fields: its file, name, type, folder, size, lastPlayedDay and
 * lastPlayed values.
 */
package com.dormevex.utils;

import com.dormevex.fileutils.FileEx;

/**
 * What the ROM list knows of its entries.
 */
public class RomInfo
{
	public static class Item
	{
		public FileEx file;
		public String nameExt;
		public int    romType;
		public String dir;
		public long   size;
		public int    lastPlayedDay;
		public long   lastPlayed;
	}
}
