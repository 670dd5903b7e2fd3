// Stand-in for Android's media store provider (authority "media"), which Robolectric lacks: it holds the rows inserted for the files put on the device.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
	private final List<ContentValues> rows = new ArrayList<ContentValues>();
	private long lastId;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** the table of a content uri: images, video or audio */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	private List<ContentValues> find(Uri uri) {
		List<ContentValues> found = new ArrayList<ContentValues>();
		String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
		synchronized (rows) {
			for (ContentValues row : rows) {
				if (row.getAsString("table").equals(table(uri)) && (id == null || id.equals(row.getAsString(MediaStore.MediaColumns._ID)))) {
					found.add(row);
				}
			}
		}
		return found;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		synchronized (rows) {
			row.put(MediaStore.MediaColumns._ID, ++lastId);
			row.put("table", table(uri));
			if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
				row.put(MediaStore.MediaColumns.DATE_MODIFIED, new File(row.getAsString(MediaStore.MediaColumns.DATA)).lastModified() / 1000);
			}
			rows.add(row);
		}
		return ContentUris.withAppendedId(uri, row.getAsLong(MediaStore.MediaColumns._ID));
	}

	/** the rows of the uri's table, newest first when the order asks for DESC */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Selection and its arguments are ignored in this stub, and the only sort order acted on
		// is one ending in DESC, by date modified. The real provider applies both as SQL.
		List<ContentValues> found = find(uri);
		if (sortOrder != null && sortOrder.endsWith("DESC")) {
			found.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED), a.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED)));
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : found) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** the file of a row, as MediaStore.Images.Media.getBitmap opens it */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<ContentValues> found = find(uri);
		if (found.isEmpty()) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(new File(found.get(0).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/** a thumbnail: a photo itself, a video's first frame taken by Debian's ffmpeg */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		if (table(uri).equals("video")) {
			File frame = new File(getContext().getCacheDir(), "frame_" + uri.getLastPathSegment() + ".jpg");
			try {
				new ProcessBuilder("ffmpeg", "-y", "-i", find(uri).get(0).getAsString(MediaStore.MediaColumns.DATA), "-frames:v", "1", frame.getPath())
						.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
			} catch (Exception e) {
				throw new FileNotFoundException(e.toString());
			}
			return new AssetFileDescriptor(ParcelFileDescriptor.open(frame, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
		}
		return new AssetFileDescriptor(openFile(uri, "r"), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Selection is ignored in this stub, so every row the uri matches is removed, unlike the
		// real provider.
		List<ContentValues> found = find(uri);
		synchronized (rows) {
			rows.removeAll(found);
		}
		return found.size();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		for (ContentValues row : find(uri)) {
			row.putAll(values);
		}
		return find(uri).size();
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type for any uri in this stub, unlike the real provider.
		return null;
	}
}
