/*
 * Builds the display strings for the ROM list: relative last-played text, scaled file sizes, type
 * names, a combined info block, help text listing the accepted extensions, and a star rating from
 * days since last play. formatLastPlayed and formatFileSize use the Context kept at construction,
 * while the other methods take one as an argument. The date format is fixed at construction to the
 * device's medium date format.
 */
package com.dormevex.utils;

import android.content.Context;

import com.dormevex.emu.R;
import com.dormevex.engine.EmuEngine;
import com.dormevex.grant.DirGrantMan;

import java.text.DateFormat;

public class TextFormatter {
	private DateFormat mDateFormat = null;
	private Context mContext;
	
	public TextFormatter(Context context) {
		mContext = context;
		mDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
	}
	
	/**
	 * A lastPlayed of 0 means the ROM was never played. Month counts are diffdays / 30 and year
	 * counts are diffdays / 365. For example, 45 gives month(1), 75 gives months(2), 400 gives
	 * year(1), and -3 gives future(3).
	 */
	public String formatLastPlayed(int diffdays, long lastPlayed) {
		if (lastPlayed == 0) {
			return mContext.getString(R.string.msg_romlist_not_played);
		}
		
		String dateText;
		
		if (diffdays < 0) {
			dateText = String.format(mContext.getString(R.string.format_romlist_future), -diffdays);
		} else if (diffdays == 0) {
			dateText = mContext.getString(R.string.format_romlist_today);
		} else if (diffdays == 1) {
			dateText = mContext.getString(R.string.format_romlist_yesterday);
		} else if (diffdays < 30) {
			dateText = String.format(mContext.getString(R.string.format_romlist_days), diffdays);
		} else if (diffdays < 60) {
			dateText = String.format(mContext.getString(R.string.format_romlist_month), diffdays / 30);
		} else if (diffdays < 365) {
			dateText = String.format(mContext.getString(R.string.format_romlist_months), diffdays / 30);
		} else if (diffdays < 365 * 2) {
			dateText = String.format(mContext.getString(R.string.format_romlist_year), diffdays / 365);
		} else {
			dateText = String.format(mContext.getString(R.string.format_romlist_years), diffdays / 365);
		}
		
		// Produces the absolute date followed by the relative text in parentheses.
		return mDateFormat.format(lastPlayed) + " (" + dateText + ")";
	}
	
	/**
	 * Zero or negative sizes give the error string. Thresholds are powers of 1024, and 1024^3
	 * still fits in an int. Values are passed as floats, so 1536 gives KB with 1.5, while sizes
	 * below 1024 pass the raw long.
	 */
	public String formatFileSize(long sz) {
		if (sz <= 0) {
			return mContext.getString(R.string.format_romlist_filesize_error);
		} else if (sz >= (1024 * 1024 * 1024)) {
			return String.format(mContext.getString(R.string.format_romlist_filesize_gb), ((float)sz / (1024 * 1024 * 1024)));
		} else if (sz >= (1024 * 1024)) {
			return String.format(mContext.getString(R.string.format_romlist_filesize_mb), ((float)sz / (1024 * 1024)));
		} else if (sz >= 1024) {
			return String.format(mContext.getString(R.string.format_romlist_filesize_kb), ((float)sz / 1024));
		} else {
			return String.format(mContext.getString(R.string.format_romlist_filesize_b), sz);
		}
	}
	
	/**
	 * Unknown types fall back to the rom_type_unknown string instead of failing.
	 */
	public String getRomTypeString(Context context, int romType) {
		int resId;
		switch (romType) {
		case EmuEngine.TYPE_NES:
			resId = R.string.rom_type_nes;
			break;
		case EmuEngine.TYPE_SFC:
			resId = R.string.rom_type_sfc;
			break;
		case EmuEngine.TYPE_GBC:
			resId = R.string.rom_type_gbc;
			break;
		case EmuEngine.TYPE_GBA:
			resId = R.string.rom_type_gba;
			break;
		default:
			resId = R.string.rom_type_unknown;
			break;
		}
		return context.getString(resId);
	}
	
	/**
	 * The file size comes from item.size, and the second size comes from EmuEngine.getROMSize. The
	 * argument order must match the placeholders in format_romlist_rom_info.
	 */
	public String getInformationText(Context context, RomInfo.Item item) {
		long romSize = EmuEngine.getROMSize(context, item.file);
		 
		return String.format(context.getString(R.string.format_romlist_rom_info),
			item.nameExt,
			getRomTypeString(context, item.romType),
			item.dir,
			formatFileSize(item.size),
			formatFileSize(romSize),
			formatLastPlayed(item.lastPlayedDay, item.lastPlayed));
	}
	
	/**
	 * The zip entry is always listed, and the other extensions follow the bits set in the
	 * supported-type mask. Each entry is tab-indented and newline-terminated. Legacy storage
	 * selects help1, and other storage selects help2.
	 */
	public String getHelpText(Context context) {
		int supportedRomType = EmuEngine.getSupportedRomType();
		
		String extCsv = "\t" + context.getString(R.string.file_type_zip) + "\n";
		if ((supportedRomType & EmuEngine.TYPE_NES) != 0) {
			extCsv += "\t" + context.getString(R.string.file_type_nes) + "\n";
		}
		if ((supportedRomType & EmuEngine.TYPE_SFC) != 0) {
			extCsv += "\t" + context.getString(R.string.file_type_smc) + "\n";
			extCsv += "\t" + context.getString(R.string.file_type_sfc) + "\n";
		}
		if ((supportedRomType & EmuEngine.TYPE_GBC) != 0) {
			extCsv += "\t" + context.getString(R.string.file_type_gbc) + "\n";
			extCsv += "\t" + context.getString(R.string.file_type_gb) + "\n";
		}
		if ((supportedRomType & EmuEngine.TYPE_GBA) != 0) {
			extCsv += "\t" + context.getString(R.string.file_type_gba) + "\n";
		}
		
		int resId;
		if (DirGrantMan.isExternalStorageLegacy()) {
			resId = R.string.format_romlist_help1;
		} else {
			resId = R.string.format_romlist_help2;
		}
		
		final String format = context.getString(resId);
		return String.format(format, extCsv);
	}
	
	/**
	 * 0 to 3 days gives 3 stars, 4 to 14 gives 2, and 15 to 29 gives 1. Negative values or 30 and
	 * more give 0.
	 */
	public int getStarCount(long diffdays) {
		if (diffdays < 0) {
			return 0;
		}
		if (diffdays <= 3) {
			return 3;
		}
		if (diffdays <= 14) {
			return 2;
		}
		if (diffdays < 30) {
			return 1;
		}
		return 0;
	}
}
