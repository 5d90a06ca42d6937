/*
 * Wraps Storage Access Framework tasks: reading one column of a content URI as a string or number
 * with a fallback, opening the system document-tree picker, and keeping or releasing persisted
 * read/write URI grants. The query helpers read only the first row's first column and close their
 * cursor through closeQuietly, which hands the work to ResourceCloser. The picker and both grant
 * methods share the same combined read/write flag.
 */
package com.dormevex.fileutils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.List;

public class DocumentUtils {

    /**
     * Read and write grant bits combined, used for the picker intent and when taking or releasing
     * a persisted grant.
     */
    private static int FLAG_GRANT_PERMISSIONS = Intent.FLAG_GRANT_READ_URI_PERMISSION |
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    protected static String queryForString(Context context, Uri uri, String column) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            // If the query itself fails or yields no cursor, the exception is caught below and the
            // method returns null.
            cursor = cr.query(uri, new String[]{column}, null, null, null);
            // Important to call moveToFirst()
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Something went wrong while reading the values. We can live without them.
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    protected static int queryForInt(Context context, Uri uri, String column, int defaultValue) {
        // Narrowing cast keeps only the low 32 bits, so a stored 4294967297 comes back as 1.
        return (int) queryForLong(context, uri, column, defaultValue);
    }

    protected static long queryForLong(Context context, Uri uri, String column, long defaultValue) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, new String[]{column}, null, null, null);
            // Important to call moveToFirst()
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            // Something went wrong while reading the values. We can live without them.

        } finally {
            closeQuietly(cursor);
        }
        // Reached when there is no row, the value is SQL NULL, or anything threw.
        return defaultValue;
    }

    protected static void closeQuietly(AutoCloseable closeable) {
        try {
            // A null resource is skipped; ResourceCloser rethrows every failure unchecked, so
            // runtime exceptions pass through here while checked ones thrown by close are
            // swallowed.
            if (closeable != null)
                ResourceCloser.closeResource(closeable);
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    public static void showDir(Activity activity, int requestCode, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(FLAG_GRANT_PERMISSIONS);
        // Without a URI the picker opens at its own default location.
        if (uri != null)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        try {
            // Any failure to launch is ignored, so nothing reports it; a chosen tree arrives later
            // through the activity result tagged with requestCode.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ignore) {
        }
    }

    public static void takePersistableUriPermission(Context context, Uri uri) {
        List<UriPermission> persistedPermissions =context.getContentResolver().getPersistedUriPermissions();
        // Matches on the URI's string form alone, whatever modes the existing grant holds, and
        // then skips taking it again.
        for (UriPermission p : persistedPermissions) {
            if (p.getUri().toString().equals(uri.toString()))
                return;
        }
        // Succeeds only for a URI granted to the app with persistable access, such as a tree
        // returned by the showDir picker.
        context.getContentResolver().takePersistableUriPermission(uri,
                FLAG_GRANT_PERMISSIONS);
    }


    public static void cleanupUriPermission(Context context, Uri uri) {
        // Releases both read and write modes together.
        context.getContentResolver().releasePersistableUriPermission(uri,
                FLAG_GRANT_PERMISSIONS);
    }
}
