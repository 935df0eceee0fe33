/*
 * Stand-in for the device's media provider (MediaStore, authority "media") when the app runs
 * under Robolectric: the images and video tables of the external volume in an SQLite database,
 * the derived columns (bucket, name, size, dates) computed from _data and the file on disk as the
 * device does. Delete removes rows only; the files stay where they are. MediaStore.scanFile
 * (call "scan_file") gives a file its row, and openFile opens the file of a row.
 */
package stub.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Register with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {

	public static final String AUTHORITY = "media";

	private static final int IMAGES = 1, IMAGE_ID = 2, VIDEO = 3, VIDEO_ID = 4;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only the external images and video tables are known. Any other MediaStore URI, such as
		// audio, files or the internal volume, throws IllegalArgumentException here, whereas the
		// device serves it.
		sMatcher.addURI(AUTHORITY, "external/images/media", IMAGES);
		sMatcher.addURI(AUTHORITY, "external/images/media/#", IMAGE_ID);
		sMatcher.addURI(AUTHORITY, "external/video/media", VIDEO);
		sMatcher.addURI(AUTHORITY, "external/video/media/#", VIDEO_ID);
	}

	private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
			+ " _display_name TEXT, title TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
			+ " date_added INTEGER, date_modified INTEGER, _size INTEGER, mime_type TEXT)";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE images " + COLUMNS);
				db.execSQL("CREATE TABLE video " + COLUMNS);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = match(uri);
		Cursor c = mHelper.getReadableDatabase().query(table(match), projection,
				where(match, selection), args(match, uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		if (match == IMAGE_ID || match == VIDEO_ID) {
			throw new IllegalArgumentException("Insert into a single row: " + uri);
		}
		ContentValues row = new ContentValues(values);
		fillDerived(row);
		row.put("date_added", System.currentTimeMillis() / 1000);
		long id = mHelper.getWritableDatabase().insert(table(match), null, row);
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		// Unlike the device, which also deletes the file behind a deleted row, this only drops the
		// rows.
		int count = mHelper.getWritableDatabase().delete(table(match), where(match, selection),
				args(match, uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		ContentValues row = new ContentValues(values);
		if (row.containsKey("_data")) {
			fillDerived(row);
		}
		int count = mHelper.getWritableDatabase().update(table(match), row,
				where(match, selection), args(match, uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/**
	 * MediaStore.scanFile, which Android calls for the file:// EXTRA_OUTPUT of an image capture:
	 * the file's row in the images table, made if missing, as Intent.EXTRA_STREAM.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return super.call(method, arg, extras);
		}
		// Every scanned path gets an images row, even a video file, while the device files it by
		// type.
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor c = query(images, new String[] { "_id" }, "_data = ?", new String[] { arg }, null);
		Uri row = c.moveToFirst() ? ContentUris.withAppendedId(images, c.getLong(0)) : null;
		c.close();
		if (row == null) {
			ContentValues values = new ContentValues();
			values.put("_data", arg);
			row = insert(images, values);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, row);
		return out;
	}

	/** The file a row's _data names, opened in the given mode ("r", "w", "rw" ...). */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		String data = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (data == null) {
			throw new FileNotFoundException("No file for " + uri);
		}
		return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		switch (match(uri)) {
		case IMAGES:
			return "vnd.android.cursor.dir/image";
		case IMAGE_ID:
			return "vnd.android.cursor.item/image";
		case VIDEO:
			return "vnd.android.cursor.dir/video";
		default:
			return "vnd.android.cursor.item/video";
		}
	}

	/**
	 * The columns the device derives from the file: name, title, bucket of its folder (id = the
	 * lower-case folder path's hashCode, name = the folder's name), size and modification time.
	 */
	private static void fillDerived(ContentValues row) {
		String data = row.getAsString("_data");
		if (TextUtils.isEmpty(data)) {
			return;
		}
		File file = new File(data);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		row.put("_display_name", name);
		row.put("title", dot > 0 ? name.substring(0, dot) : name);
		File folder = file.getParentFile();
		if (folder != null) {
			row.put("bucket_id", folder.getPath().toLowerCase(Locale.ROOT).hashCode());
			row.put("bucket_display_name", folder.getName());
		}
		if (file.exists()) {
			row.put("_size", file.length());
			row.put("date_modified", file.lastModified() / 1000);
		} else {
			row.put("date_modified", System.currentTimeMillis() / 1000);
		}
		if (!row.containsKey("mime_type")) {
			row.put("mime_type", URLConnection.guessContentTypeFromName(name));
		}
	}

	private void notifyChange(Uri uri) {
		Context context = getContext();
		if (context != null) {
			context.getContentResolver().notifyChange(uri, null);
		}
	}

	private static int match(Uri uri) {
		int match = sMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static String table(int match) {
		return match == IMAGES || match == IMAGE_ID ? "images" : "video";
	}

	/** For a single-row URI the row's id joins the caller's selection as a parameter. */
	private static String where(int match, String selection) {
		if (match != IMAGE_ID && match != VIDEO_ID) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] args(int match, Uri uri, String[] selectionArgs) {
		if (match != IMAGE_ID && match != VIDEO_ID) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		all[0] = String.valueOf(ContentUris.parseId(uri));
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, all, 1, n);
		}
		return all;
	}
}
