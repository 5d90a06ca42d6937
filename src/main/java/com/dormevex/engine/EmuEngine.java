/*
 * Maps file extensions and zip contents to ROM type flags, and gives each type's name and bitmap
 * size. The types are single bits, so getSupportedRomType combines them into a mask and
 * isSupportedRomType tests against it; type 0 means unknown throughout. getROMType and getROMSize
 * both read a zip through findZipRom, which goes by the first entry with a ROM extension.
 */
package com.dormevex.engine;

import android.content.Context;

import com.dormevex.fileutils.FileEx;
import com.dormevex.utils.FileNameMan;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The ROM types the emulator runs, with their screen sizes and how a file's type is detected.
 */
public class EmuEngine
{
	public static final int TYPE_NES = 1;
	public static final int TYPE_SFC = 2;
	public static final int TYPE_GBC = 4;
	public static final int TYPE_GBA = 8;

	public static final int[] ROM_TYPES = { TYPE_NES, TYPE_SFC, TYPE_GBC, TYPE_GBA };

	public static int getSupportedRomType()
	{
		// All four bits set: 1|2|4|8 gives 15.
		return TYPE_NES | TYPE_SFC | TYPE_GBC | TYPE_GBA;
	}

	public static boolean isSupportedRomType(int romType)
	{
		// Example: type 4 gives 15 & 4 = 4, so it is supported; type 0 gives 0, so an unknown type
		// is never supported.
		return (getSupportedRomType() & romType) != 0;
	}

	public static String getTypeName(int romType)
	{
		switch (romType) {
		case TYPE_NES:
			return "NES";
		case TYPE_SFC:
			return "SFC";
		case TYPE_GBC:
			return "GBC";
		case TYPE_GBA:
			return "GBA";
		default:
			return "";
		}
	}

	private static int getTypeFromExt(String ext)
	{
		// A null extension, from a name without one, matches nothing and gives 0.
		if ("nes".equals(ext)) {
			return TYPE_NES;
		} else if ("smc".equals(ext) || "sfc".equals(ext)) {
			return TYPE_SFC;
		} else if ("gb".equals(ext) || "gbc".equals(ext)) {
			return TYPE_GBC;
		} else if ("gba".equals(ext)) {
			return TYPE_GBA;
		}
		return 0;
	}

	/**
	 * Returns the type and, when measure is set, the size of the first ROM inside a zip, or null
	 * when it holds none or can't be read.
	 */
	private static long[] findZipRom(FileEx file, boolean measure)
	{
		try (ZipInputStream zip = new ZipInputStream(file.openInputStream())) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				int type = getTypeFromExt(FileNameMan.getExt(entry.getName()));
				// Entries such as readme.txt are skipped, so the first ROM may follow other files.
				if (entry.isDirectory() || (type == 0)) {
					continue;
				}
				if (!measure) {
					// Only the type is needed, so the entry is not read and its size is left at 0.
					return new long[] { type, 0 };
				}
				// A streamed entry may not know its size, so the bytes are counted.
				long size = 0;
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the current entry, which ends the count there.
				for (int n; (n = zip.read(buffer)) > 0; ) {
					size += n;
				}
				return new long[] { type, size };
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Gives 0 when the type is unknown or not supported. A zip is typed by the ROM inside it.
	 */
	public static int getROMType(Context context, FileEx file, String ext)
	{
		int type = getTypeFromExt(ext);
		// getTypeFromExt gives 0 for zip, so the type is taken from the zip's ROM entry instead.
		if ("zip".equals(ext)) {
			long[] rom = findZipRom(file, false);
			type = (rom == null) ? 0 : (int)rom[0];
		}
		return isSupportedRomType(type) ? type : 0;
	}

	/**
	 * The size of a zip's ROM entry, else the file's length.
	 */
	public static long getROMSize(Context context, FileEx file)
	{
		if ("zip".equals(FileNameMan.getExt(file.getName()))) {
			long[] rom = findZipRom(file, true);
			// A zip that can't be read or holds no ROM gives 0.
			return (rom == null) ? 0 : rom[1];
		}
		return file.length();
	}

	public static int getBitmapWidth(int romType)
	{
		switch (romType) {
		case TYPE_NES:
		case TYPE_SFC:
			return 256;
		case TYPE_GBC:
			return 160;
		case TYPE_GBA:
			return 240;
		default:
			return 0;
		}
	}

	public static int getBitmapHeight(int romType)
	{
		switch (romType) {
		case TYPE_NES:
			return 240;
		case TYPE_SFC:
			return 224;
		case TYPE_GBC:
			return 144;
		case TYPE_GBA:
			return 160;
		default:
			return 0;
		}
	}
}
