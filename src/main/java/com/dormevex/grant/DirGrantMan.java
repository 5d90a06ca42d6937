/*
 * Answers the app's storage questions: whether legacy external storage is in force, whether the
 * data folder is usable, and which persisted tree grants are still needed. cleanupUriPermission
 * checks each persisted grant's tree id against the ids the caller still uses.
 */
package com.dormevex.grant;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.dormevex.fileutils.DocumentUtils;
import com.dormevex.fileutils.FileEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to the app's data folder and to the document trees the user has granted.
 */
public class DirGrantMan
{
	public static boolean isExternalStorageLegacy()
	{
		// Before Android 10, every app has legacy storage.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return true;
		}
		return Environment.isExternalStorageLegacy();
	}

	/**
	 * The data folder is the app's external files folder, which needs no grant once it exists.
	 */
	public static boolean isGrantedAccessDataDir(Context context)
	{
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is not available.
		return (dir != null) && dir.isDirectory() && dir.canWrite();
	}

	/**
	 * Releases every persisted tree permission whose tree id is not in treeIdsInUse.
	 */
	public static void cleanupUriPermission(Context context, ArrayList<String> treeIdsInUse)
	{
		// A copy, as releasing a permission changes the list.
		List<UriPermission> permissions = new ArrayList<>(context.getContentResolver().getPersistedUriPermissions());
		for (UriPermission permission : permissions) {
			Uri uri = permission.getUri();
			String treeId = FileEx.getTreeDocumentId(FileEx.fromUri(context, uri));
			// Permissions that are not on tree URIs give a null id and are left in place.
			if ((treeId != null) && !treeIdsInUse.contains(treeId)) {
				DocumentUtils.cleanupUriPermission(context, uri);
			}
		}
	}
}
