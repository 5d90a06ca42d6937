/*
 * Persists scanned ROM paths, favorites and play history in separate SharedPreferences files, each
 * keyed by a file's raw path. Per-type lists and favorites store the ROM type as a string.
 * Favorites with no type are repaired on load by finding the path in a per-type list. History
 * stores "type,millis" and is capped at MAX_HISTORY by evicting the oldest timestamp. Deleting or
 * replacing a path in a type list also updates favorites and history, and the tree document ids
 * found across all three stores drive DirGrantMan's URI permission cleanup.
 */
package com.dormevex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormevex.engine.EmuEngine;
import com.dormevex.fileutils.FileEx;
import com.dormevex.grant.DirGrantMan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class RomListPreferences {
	
	/**
	 * Preference file names; getPreferences maps each of the four ROM types to one of the first
	 * four names.
	 */
	final private static String PREFS_ROM_TYPE_NES = "romlist_nes";
	final private static String PREFS_ROM_TYPE_SFC = "romlist_sfc";
	final private static String PREFS_ROM_TYPE_GBC = "romlist_gbc";
	final private static String PREFS_ROM_TYPE_GBA = "romlist_gba";
	final private static String PREFS_FAVORITES = "romlist_favorites";
	final private static String PREFS_HISTORY = "romlist_history";

	/**
	 * Returns false at the first supported type whose preference file holds any entry, and true if
	 * none do.
	 */
	public static boolean isRomListEmpty(Context context) {
		for (int romType : EmuEngine.ROM_TYPES) {
			if (EmuEngine.isSupportedRomType(romType)) {
				SharedPreferences prefs = getPreferences(context, (romType & 0x0F));
				if (!prefs.getAll().isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Each stored path becomes a FileEx mapped to the romType argument as passed, not to the
	 * stored string. Returns null when the masked type selects no preference file.
	 */
	public static Map<FileEx, Integer> loadRomList(Context context, int romType) {
		Map<FileEx, Integer> map = new HashMap<FileEx, Integer> ();
		
		SharedPreferences prefs = getPreferences(context, (romType & 0x0F));
		if (prefs == null) {
			return null;
		}
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			FileEx file = FileEx.fromPath(context, entry.getKey());
			map.put(file, romType);
		}
		return map;
	}
	
	/**
	 * An empty or missing value counts as type 0. Type 0 is resolved through getRomType: if a type
	 * list holds the path, the favorite is rewritten with that type; otherwise it is removed and
	 * skipped. Loading can therefore change the stored favorites.
	 */
	public static Map<FileEx, Integer> loadFavoritesList(Context context) {
		Map<FileEx, Integer> map = new HashMap<FileEx, Integer> ();
		
		SharedPreferences prefs = getFavoritesPreferences(context);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			final String key = entry.getKey();
			String value = (String)entry.getValue();
			FileEx file = FileEx.fromPath(context, key);
			if (value == null || value.length() == 0) {
				value = "0";
			}
			int romType = Integer.parseInt(value);
			if (romType == 0) {
				romType = getRomType(context, file);
				if (romType == 0) {
					prefs.edit().remove(key).commit();
					continue;
				} else {
					prefs.edit().putString(key, String.valueOf(romType)).commit();
				}
			}
			map.put(file, romType);
		}
		return map;
	}

	/**
	 * Only the text before the first comma is parsed as the type, so "4,12345" yields 4 and the
	 * timestamp is ignored here.
	 */
	public static Map<FileEx, Integer> loadHistoryList(Context context) {
		Map<FileEx, Integer> map = new HashMap<FileEx, Integer> ();
		
		SharedPreferences prefs = getHistoryPreferences(context);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			final String key = entry.getKey();
			String value = (String)entry.getValue();
			
			int index = value.indexOf(",");
			if (index != -1) {
				value = value.substring(0, index);
			}
			
			if (value == null || value.length() == 0) {
				value = "0";
			}
			final int romType = Integer.parseInt(value);
			
			FileEx file = FileEx.fromPath(context, key);
			map.put(file, romType);
		}
		return map;
	}

	/**
	 * Adds or overwrites one entry per file in a single commit, and keeps existing entries that
	 * are absent from the list.
	 */
	public static void saveRomList(Context context, int romType, ArrayList<FileEx> list) {
		SharedPreferences prefs = getPreferences(context, romType);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		for(FileEx file : list) {
			editor.putString(file.getRawPath(), String.valueOf(romType));
		}
		editor.commit();
	}
	
	/**
	 * Empties only this type's file; favorites and history keep their entries.
	 */
	public static void clearRomList(Context context, int romType) {
		SharedPreferences prefs = getPreferences(context, romType);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Removes the path from the type list and then from favorites and history, so no store keeps
	 * pointing at it.
	 */
	public static void deletePath(Context context, int romType, FileEx file) {
		SharedPreferences prefs = getPreferences(context, romType);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(file.getRawPath());
		editor.commit();
		
		removeFromFavorites(context, file);
		removeFromHistory(context, file);
	}

	/**
	 * The value stored under src is copied to dest, or an empty string if src is absent, and src
	 * is removed in the same commit. dest is then added to favorites and history with romType
	 * whether or not src was in them.
	 */
	public static void replacePath(Context context, int romType, FileEx src, FileEx dest) {
		SharedPreferences prefs = getPreferences(context, romType);
		if (prefs == null) {
			return;
		}
		String value = prefs.getString(src.getRawPath(), "");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(dest.getRawPath(), value);
		editor.remove(src.getRawPath());
		editor.commit();
		
		removeFromFavorites(context, src);
		addToFavorites(context, dest, romType);
		removeFromHistory(context, src);
		addToHistory(context, dest, romType);
	}

	/**
	 * Matches by file name only, so a file with the same name in another folder counts as present.
	 */
	public static boolean isExistFile(Context context, int romType, String name) {
		Map<FileEx, Integer> map = loadRomList(context, romType);
		for(FileEx file : map.keySet()) {
			if (file.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Skips the write when a file of the same name is already listed for this type.
	 */
	public static void addFile(Context context, int romType, FileEx file) {
		if (isExistFile(context, romType, file.getName())) {
			return;
		}
		getPreferences(context, romType).edit().putString(file.getRawPath(), String.valueOf(romType)).commit();
	}

	/**
	 * Any value other than the four known types returns null, which most callers check before use.
	 */
	private static SharedPreferences getPreferences(Context context, int romType) {
		String name;
		switch (romType) {
		case EmuEngine.TYPE_NES:
			name = PREFS_ROM_TYPE_NES;
			break;
		case EmuEngine.TYPE_SFC:
			name = PREFS_ROM_TYPE_SFC;
			break;
		case EmuEngine.TYPE_GBC:
			name = PREFS_ROM_TYPE_GBC;
			break;
		case EmuEngine.TYPE_GBA:
			name = PREFS_ROM_TYPE_GBA;
			break;
		default:
			return null;
		}
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	private static SharedPreferences getFavoritesPreferences(Context context) {
		return context.getSharedPreferences(PREFS_FAVORITES, Context.MODE_PRIVATE);
	}
	
	public static void addToFavorites(Context context, FileEx file, int romType) {
		getFavoritesPreferences(context).edit().putString(file.getRawPath(), String.valueOf(romType)).commit();
	}

	public static void removeFromFavorites(Context context, FileEx file) {
		getFavoritesPreferences(context).edit().remove(file.getRawPath()).commit();
	}

	public static boolean isFavorites(Context context, FileEx file) {
		return getFavoritesPreferences(context).contains(file.getRawPath());
	}

	/**
	 * Searches ROM_TYPES in order and returns the first type whose list contains the path, or 0 if
	 * none does.
	 */
	private static int getRomType(Context context, FileEx file) {
		for (int romType : EmuEngine.ROM_TYPES) {
			SharedPreferences prefs = getPreferences(context, romType);
			if (prefs.contains(file.getRawPath())) {
				return romType;
			}
		}
		return 0;
	}

	private static SharedPreferences getHistoryPreferences(Context context) {
		return context.getSharedPreferences(PREFS_HISTORY, Context.MODE_PRIVATE);
	}
	
	/**
	 * Maximum number of history entries kept.
	 */
	final private static int MAX_HISTORY = 16;

	/**
	 * Eviction runs only when the path is new and the store already holds MAX_HISTORY entries.
	 * With 16 entries and a new path, the smallest timestamp is removed and the store goes back to
	 * 16. An existing path just gets a fresh "type,now" value.
	 */
	public static void addToHistory(Context context, FileEx file, int romType) {
		final String fileRaw = file.getRawPath();
		SharedPreferences prefs = getHistoryPreferences(context);
		
		if (!prefs.contains(fileRaw)) {
			Map<String, ?> all = prefs.getAll();
			if (all.size() >= MAX_HISTORY) {
				long oldestTime = Long.MAX_VALUE;
				String oldestKey = null;
				for (Map.Entry<String, ?> entry : all.entrySet()) {
					final String entryKey = entry.getKey();
					String entryValue = (String)entry.getValue();
					
					// For a value with no comma, index is -1, so substring(0) parses the whole
					// value as the time.
					final int index = entryValue.indexOf(",");
					entryValue = entryValue.substring(index + 1);
					
					final long entryTime = Long.parseLong(entryValue);
					if (entryTime < oldestTime) {
						oldestTime = entryTime;
						oldestKey = entryKey;
					}
				}
				if (oldestKey != null) {
					prefs.edit().remove(oldestKey).commit();
				}
			}
		}
		
		final long nowTime = System.currentTimeMillis();
		final String value = romType + "," + nowTime;
		prefs.edit().putString(fileRaw, value).commit();
	}

	public static void removeFromHistory(Context context, FileEx file) {
		getHistoryPreferences(context).edit().remove(file.getRawPath()).commit();
	}

	/**
	 * Returns null on legacy storage. Otherwise it collects the distinct tree document ids of
	 * files in the supported type lists, favorites and history, and skips files with no tree id.
	 * The favorites load may rewrite or drop favorites as a side effect.
	 */
	private static ArrayList<String> createTreeIdListInUse(Context context) {
		if (DirGrantMan.isExternalStorageLegacy()) {
			return null;
		}
		
		ArrayList<String> list = new ArrayList<String> ();
		
		for (int i = 0; i < EmuEngine.ROM_TYPES.length; i++) {
			final int romType = EmuEngine.ROM_TYPES[i];
			if (!EmuEngine.isSupportedRomType(romType)) {
				continue;
			}
			Map<FileEx, Integer> map = RomListPreferences.loadRomList(context, romType);
			for (FileEx key : map.keySet()) {
				String treeId = FileEx.getTreeDocumentId(key);
				if (treeId != null) {
					if (!list.contains(treeId)) {
						list.add(treeId);
					}
				}
			}
		}
		
		Map<FileEx, Integer> map = loadFavoritesList(context);
		for (FileEx key : map.keySet()) {
			String treeId = FileEx.getTreeDocumentId(key);
			if (treeId != null) {
				if (!list.contains(treeId)) {
					list.add(treeId);
				}
			}
		}
		map = loadHistoryList(context);
		for (FileEx key : map.keySet()) {
			String treeId = FileEx.getTreeDocumentId(key);
			if (treeId != null) {
				if (!list.contains(treeId)) {
					list.add(treeId);
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Adds the tree id of exceptionFile even when no list refers to it, then passes the combined
	 * ids to DirGrantMan.cleanupUriPermission.
	 */
	public static void cleanupUriPermission(Context context, FileEx exceptionFile) {
		if (DirGrantMan.isExternalStorageLegacy()) {
			return;
		}
		
		ArrayList<String> list = createTreeIdListInUse(context);
		if (list == null) {
			return;
		}
		
		String treeId = FileEx.getTreeDocumentId(exceptionFile);
		if (treeId != null) {
			if (!list.contains(treeId)) {
				list.add(treeId);
			}
		}
		
		DirGrantMan.cleanupUriPermission(context, list);
	}

	/**
	 * Two files are duplicates only if their names match exactly and their lengths are equal; the
	 * earlier file in sorted order is kept.
	 */
	public static void deleteDuplicateFiles(ArrayList<FileEx> array) {
		// Sorting by name ignoring case puts same-named files next to each other. The inner loop
		// stops at the first neighbour whose name differs ignoring case.
		Collections.sort(array, new FileNameComparator());
		
		for (int i = 0; i < array.size(); i++) {
			FileEx a = array.get(i);
			for (int j = i + 1; j < array.size(); j++) {
				FileEx b = array.get(j);
				try {
					if (a.getName().equals(b.getName()) && (a.length() == b.length())) {
						// Decrementing j makes the next pass re-check the element that shifted
						// into index j after the removal.
						array.remove(j);
						j--;
					} else if (!a.getName().equalsIgnoreCase(b.getName())) {
						break;
					}
				} catch (Exception e) {
					// file could not be read; skip this comparison
				}
			}
		}
	}
	
	/**
	 * Orders files by name ignoring case, which is the adjacency deleteDuplicateFiles relies on.
	 */
	private static class FileNameComparator implements Comparator<FileEx> {
		@Override
		public int compare(FileEx a, FileEx b) {
			return a.getName().compareToIgnoreCase(b.getName());
		}
	}

}
