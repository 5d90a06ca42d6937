/*
 * Extracts extensions from file names, and places a folder for each supported ROM type, named by
 * EmuEngine.getTypeName, inside the app's external files folder.
 */
package com.dormevex.utils;

import android.content.Context;
import android.net.Uri;

import com.dormevex.engine.EmuEngine;
import com.dormevex.fileutils.FileEx;

import java.io.File;
import java.util.Locale;

/**
 * File name helpers and the embedded ROM folders, one per ROM type inside the app's data folder.
 */
public class FileNameMan
{
	/**
	 * The extension in lower case without its dot, or null when the name has none.
	 */
	public static String getExt(String name)
	{
		int index = name.lastIndexOf('.');
		// "game" and "game." give null; ".nes" gives "nes"; "Game.NES" gives "nes".
		if ((index < 0) || (index == name.length() - 1)) {
			return null;
		}
		// Locale.ROOT keeps the lower-casing the same whatever the device language.
		return name.substring(index + 1).toLowerCase(Locale.ROOT);
	}

	private static File getEmbeddedRomFolder(Context context, int romType)
	{
		return new File(context.getExternalFilesDir(null), EmuEngine.getTypeName(romType));
	}

	public static FileEx getEmbeddedRomDir(Context context, int romType)
	{
		return FileEx.fromUri(context, Uri.fromFile(getEmbeddedRomFolder(context, romType)));
	}

	public static void makeDirs(Context context)
	{
		for (int romType : EmuEngine.ROM_TYPES) {
			if (EmuEngine.isSupportedRomType(romType)) {
				// An existing folder is left as it is.
				getEmbeddedRomFolder(context, romType).mkdirs();
			}
		}
	}
}
