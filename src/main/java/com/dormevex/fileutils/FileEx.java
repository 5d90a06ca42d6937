/*
 * Wraps one Uri, either a file or a content URI, and answers name, size, existence and streams for
 * both kinds. Each method checks the scheme: file URIs go through java.io.File, and content URIs
 * go through the ContentResolver and DocumentUtils queries. getRawPath and fromPath round-trip,
 * and copyFile joins two instances through their streams.
 */
package com.dormevex.fileutils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A plain file or a content (document) URI. The raw path is the file's path, or the URI's string
 * for content, and fromPath reads it back.
 */
public class FileEx
{
	private Context mContext;
	private Uri     mUri;

	private FileEx(Context context, Uri uri)
	{
		mContext = context;
		mUri = uri;
	}

	public static FileEx fromUri(Context context, Uri uri)
	{
		return new FileEx(context, uri);
	}

	public static FileEx fromPath(Context context, String path)
	{
		if (path.startsWith(ContentResolver.SCHEME_CONTENT + ":")) {
			return new FileEx(context, Uri.parse(path));
		}
		return new FileEx(context, Uri.fromFile(new File(path)));
	}

	/**
	 * The child named childPath inside the folder of a file URI.
	 */
	public static FileEx fromUriWithChildPath(Context context, Uri uri, String childPath)
	{
		return new FileEx(context, Uri.fromFile(new File(uri.getPath(), childPath)));
	}

	private boolean isFile()
	{
		return ContentResolver.SCHEME_FILE.equals(mUri.getScheme());
	}

	public String getRawPath()
	{
		return isFile() ? mUri.getPath() : mUri.toString();
	}

	public Uri getUri()
	{
		return mUri;
	}

	/**
	 * The display name, or null when the provider can't tell it.
	 */
	public String getRealName()
	{
		if (isFile()) {
			return new File(mUri.getPath()).getName();
		}
		return DocumentUtils.queryForString(mContext, mUri, OpenableColumns.DISPLAY_NAME);
	}

	public String getName()
	{
		String name = getRealName();
		// Falls back to the URI's last path segment, so a content URI still gives some name.
		return (name != null) ? name : mUri.getLastPathSegment();
	}

	public boolean exists()
	{
		if (isFile()) {
			return new File(mUri.getPath()).exists();
		}
		// For content, existence means that the provider answered a display name.
		return getRealName() != null;
	}

	public long length()
	{
		if (isFile()) {
			return new File(mUri.getPath()).length();
		}
		// 0 is passed to queryForLong as its default.
		return DocumentUtils.queryForLong(mContext, mUri, OpenableColumns.SIZE, 0);
	}

	public InputStream openInputStream() throws IOException
	{
		if (isFile()) {
			return new FileInputStream(mUri.getPath());
		}
		return mContext.getContentResolver().openInputStream(mUri);
	}

	private OutputStream openOutputStream() throws IOException
	{
		if (isFile()) {
			// FileOutputStream replaces the file's contents rather than appending to them.
			return new FileOutputStream(mUri.getPath());
		}
		return mContext.getContentResolver().openOutputStream(mUri);
	}

	public static boolean copyFile(FileEx src, FileEx dst)
	{
		try (InputStream in = src.openInputStream(); OutputStream out = dst.openOutputStream()) {
			byte[] buffer = new byte[8192];
			// read gives -1 at the end of the input, which ends the copy.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			// Any failure to open or copy gives false; try-with-resources closes both streams
			// either way.
			return false;
		}
	}

	/**
	 * The tree's document id of a document reached through a granted tree, else null.
	 */
	public static String getTreeDocumentId(FileEx file)
	{
		Uri uri = file.getUri();
		// Only content URIs of a granted tree have a tree document id; plain files and single
		// documents give null.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && DocumentsContract.isTreeUri(uri)) {
			return DocumentsContract.getTreeDocumentId(uri);
		}
		return null;
	}
}
