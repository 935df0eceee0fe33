/*
 * Keeps albums, the photos filed under them and the user's settings in one SQLite database, and
 * hands out one shared instance of it. getInstance builds the helper once under a class lock; the
 * constructor prepares a folder on external storage, moves an older database file into the app's
 * database path and opens the writable connection kept in mDB. Album rows and photo rows are
 * linked by the idalbum column, and the paths in both are stored relative, with a storage root put
 * in front on read according to the "storage" setting. Each setting has an insert and an update;
 * the update matches rows by key, so it changes nothing until the insert has run once.
 */
package com.belrolia.photos.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.belrolia.photos.model.ModelAlbum;
import com.belrolia.photos.model.ModelAlbumViews;
import com.belrolia.photos.model.ModelGallery;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DbHelper {

	/**
	 * Passed to SQLiteOpenHelper; raising it makes onUpgrade run once for every existing database
	 * with a lower version.
	 */
	private static final int DATABASE_VERSION = 2;

	// table variable
	public static final String DATABASE_NAME = "secret_photo.db";
	/**
	 * Album table, with its column names public; an album's row id and its idalbum value may
	 * differ, see getArrAlbum.
	 */
	public static final String TABLE_NAME = "table_secret_photo";
	public static final String PATH_ALBUM = "path_album";
	public static final String ALBUM_NAME = "album_name";
	public static final String ID = "id";

	/**
	 * Photo table; it reuses ID for its own row id and ID_PRIVATE_ALBUM to point at the album it
	 * belongs to.
	 */
	private static final String TABLE_PRIVATE_ALBUM = "table_private_album";
	private static final String IN_PATH = "inpath";
	private static final String OUT_PATH = "outpath";
	private static final String NAME_PHOTO = "name_photo";
	/**
	 * These strings are the column names inside existing databases, so changing a value would no
	 * longer match the stored schema.
	 */
	private static final String EXETENSION = "exetension";
	private static final String ID_PRIVATE_ALBUM = "idalbum";

	/**
	 * Key/value settings table: one row per setting, with every value stored as text.
	 */
	private static final String TABLE_USER = "table_user";
	private static final String KEY = "key";
	private static final String VALUE = "value";
	private static final String STORAGE = "storage";
	private static final String SAVE_TO_FOLDER = "save_to_folder";
	private static final String EMAIL = "email";
	private static final String HELP_ACTIVITY = "help_activity";
	private static final String PASSWORD_PATTERN = "password_pattern";
	private static final String PASSWORD_CLASSIC = "password_classic";
	private static final String SPEED_SLIDESHOW = "speed_slideshow";
	private static final String BACK_TO_ALBUM = "back_to_album";
	private static final String TYPE_PASS = "type_pass";
	private static final String CALL_NUMBER_OPEN = "call_number_open";
	private static final String DEFAULT_TAB = "default_tab";
	private static final String VIEW_STYLE = "view_style";

	private static final String INVISIBLE_PATTERN = "invisible_pattern";

	/**
	 * Built once when the class loads, from the external storage root; the constructor creates
	 * this folder if it is missing.
	 */
	public static final String PATH_DATABASE = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "Android"
			+ File.separator
			+ "data"
			+ File.separator
			+ "com.belrolia.photos-data"
			+ File.separator;

	private Context mContext = null;
	private SQLiteDatabase mDB;

	/**
	 * volatile so that the double-checked read in getInstance sees a fully built instance.
	 */
	private static volatile DbHelper mDbHelper = null;

	public DbHelper(Context ctx) throws SQLiteException {
		File mFile = new File(PATH_DATABASE);
		if (!mFile.exists()) {
			// The .nomedia marker is made only when this call created the folder, so a folder that
			// already existed without it stays without it.
			if (mFile.mkdirs()) {
				File noMediaFile = new File(mFile, ".nomedia");
				try {
					// A failure here is only printed; construction goes on either way.
					noMediaFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The database lives in the app's own folder; one that an earlier version left beside the
		// albums on the shared storage is moved there first.
		File shared = new File(PATH_DATABASE + DATABASE_NAME);
		// getDatabasePath gives the same location that SQLiteOpenHelper opens for DATABASE_NAME,
		// so the moved file is the one used below.
		File own = ctx.getDatabasePath(DATABASE_NAME);
		// Copying only when the app's own file is absent means an existing database there is never
		// overwritten.
		if (shared.exists() && !own.exists()) {
			// The databases folder may not exist yet on a fresh install, and the copy needs it.
			own.getParentFile().mkdirs();
			// The shared file is deleted only after a successful copy; otherwise it stays and the
			// move is tried again the next time a helper is built.
			if (Util.copyFile(shared.getPath(), own.getPath()))
				shared.delete();
		}
		mContext = ctx;
		// Opening runs onCreate or onUpgrade when needed; only the connection is kept, and an open
		// failure leaves the constructor as an SQLiteException.
		mDB = new DatabaseHelper(mContext).getWritableDatabase();
	}

	/**
	 * Only the first caller's context is used; later calls return the same instance whatever
	 * context they pass. Any failure during construction is wrapped in DbException and leaves
	 * mDbHelper null, so the next call tries again.
	 */
	public static DbHelper getInstance(Context context) throws DbException {
		if (mDbHelper == null) {
			synchronized (DbHelper.class) {
				try {
					if (mDbHelper == null)
						mDbHelper = new DbHelper(context);
				} catch (Throwable e) {
					throw new DbException(e);
				}
			}
		}
		return mDbHelper;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		private Context mContext;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table is created with IF NOT EXISTS, so running these three on a database that
			// already has some tables is harmless.
			createTableAlbums(db);
			createTablePhotos(db);
			createTableUser(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No schema change is made; upgrading from version 1 only records a flag through that
			// Config class for other code to read.
			if (oldVersion == 1)
				com.mivavan.util.Config.get(mContext).setBeforeVer2(true);
		}

		private void createTableAlbums(SQLiteDatabase db) {
			// The idalbum column is what photo rows point at; getArrAlbum uses the row id in its
			// place when it holds 0.
			String sql = "  CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ALBUM_NAME + " TEXT, " + PATH_ALBUM + " TEXT, "
					+ ID_PRIVATE_ALBUM + " INTEGER ) ";
			db.execSQL(sql);
		}

		private void createTablePhotos(SQLiteDatabase db) {
			String sql = " CREATE TABLE IF NOT EXISTS " + TABLE_PRIVATE_ALBUM
					+ " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ IN_PATH + " TEXT, " + OUT_PATH + " TEXT, " + NAME_PHOTO
					+ " TEXT," + EXETENSION + " TEXT," + ID_PRIVATE_ALBUM
					+ " INTEGER ) ";
			db.execSQL(sql);
		}

		private void createTableUser(SQLiteDatabase db) {
			// KEY has no unique constraint, so inserting the same setting twice leaves two rows,
			// and getValue then returns the last one the cursor yields.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + " (" + ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY + " TEXT, "
					+ VALUE + " TEXT)  ";
			db.execSQL(sql);
		}

	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert.
	 */
	public long addNewAlbum(String albumName, String pathAlbum, int idAlbum) {
		ContentValues mValues = new ContentValues();
		mValues.put(ALBUM_NAME, albumName);
		mValues.put(PATH_ALBUM, pathAlbum);
		mValues.put(ID_PRIVATE_ALBUM, idAlbum);

		return mDB.insert(TABLE_NAME, null, mValues);
	}

	/**
	 * Matches the row whose row id equals idAlbum and writes that same number into idalbum, making
	 * the two equal; returns the number of rows changed.
	 */
	public long updateAddNewAlbum(int idAlbum) {
		ContentValues mValues = new ContentValues();
		mValues.put(ID_PRIVATE_ALBUM, idAlbum);
		return mDB.update(TABLE_NAME, mValues, " " + ID + "='" + idAlbum
				+ "' ", null);
	}

	/**
	 * The row is found by its row id, which is compared against idAlbum, the same value written
	 * into idalbum.
	 */
	public long updateNewAlbum(String nameAlbum, String pathAlbum, int idAlbum) {
		ContentValues mValues = new ContentValues();
		mValues.put(ALBUM_NAME, nameAlbum);
		mValues.put(PATH_ALBUM, pathAlbum);
		mValues.put(ID_PRIVATE_ALBUM, idAlbum);
		return mDB.update(TABLE_NAME, mValues, " " + ID + "='" + idAlbum + "' ",
				null);
	}

	/**
	 * idPosition is the album's row id, the value getArrAlbum stores with setmIdPosition.
	 */
	public void updatePathAlbum(int idPosition, String newPath) {
		ContentValues mValues = new ContentValues();
		mValues.put(PATH_ALBUM, newPath);
		mDB.update(TABLE_NAME, mValues, " " + ID + "='" + idPosition + "' ",
				null);
	}

	public void updateNameAlbum(int idPosition, String nameAlbum) {
		ContentValues mValues = new ContentValues();
		mValues.put(ALBUM_NAME, nameAlbum);
		mDB.update(TABLE_NAME, mValues, " " + ID + "='" + idPosition + "' ",
				null);
	}

	/**
	 * Errors are swallowed, and photo rows that point at this album are left in place.
	 */
	public void deleteAlbum(int idAlbum) {
		try {
			mDB.delete(TABLE_NAME, " " + ID + "='" + idAlbum + "' ", null);
		} catch (Throwable e) {
		}
	}

	/**
	 * For each album row, builds a model with its full path, its photo count and a cover taken
	 * from the album's first photo.
	 */
	public ArrayList<ModelAlbum> getArrAlbum() {
		ArrayList<ModelAlbum> mArrAlbums = new ArrayList<ModelAlbum>();

		Cursor cursor = mDB.query(TABLE_NAME, new String[] { ID, ALBUM_NAME,
				PATH_ALBUM, ID_PRIVATE_ALBUM }, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ModelAlbum item = new ModelAlbum();
				// a stored album id of 0 falls back to the row id
				item.setmIdAlbum(cursor.getInt(3) == 0 ? cursor.getInt(0)
						: cursor.getInt(3));
				item.setmNameAlbum(cursor.getString(1));
				// getStorage is read again for every row; any value other than "internal", null
				// included when the setting was never inserted, picks the external root.
				if ("internal".equals(getStorage()))
					item.setmPathAlbum(Config.PATH_SDCARD + cursor.getString(2));
				else
					item.setmPathAlbum(Config.PATH_EXTERNAL + cursor.getString(2));
				item.setmIdPosition(cursor.getInt(0));
				// Counts by the effective album id chosen above, so an album whose idalbum is 0 is
				// counted under its row id.
				item.setmNumberPhoto(numberPhotos(item.getmIdAlbum()));
				// The cover is the photo with the smallest row id in the album, fetched with limit
				// 1.
				Cursor firstPhotoCursor = mDB.query(TABLE_PRIVATE_ALBUM, new String[] {
						OUT_PATH, NAME_PHOTO, EXETENSION }, " "
						+ ID_PRIVATE_ALBUM + " = '" + item.getmIdAlbum() + "' "
						+ "", null, null, null, " " + ID + " ASC limit 1");
				if (firstPhotoCursor != null && firstPhotoCursor.getCount() > 0) {
					while (firstPhotoCursor.moveToNext()) {
						// The extension ".vsectos" sends the file to the video path and sets the
						// photo path to "_NONE_". For example, out path "a/", name "b" and
						// extension ".jpg" with internal storage give PATH_SDCARD + "a/b.jpg" as
						// the photo.
						if (firstPhotoCursor.getString(2).equals(".vsectos")) {
							if ("internal".equals(getStorage()))
								item.setmPathVideo(Config.PATH_SDCARD
										+ firstPhotoCursor.getString(0)
										+ firstPhotoCursor.getString(1)
										+ firstPhotoCursor.getString(2));
							else
								item.setmPathVideo(Config.PATH_EXTERNAL
										+ firstPhotoCursor.getString(0)
										+ firstPhotoCursor.getString(1)
										+ firstPhotoCursor.getString(2));
							item.setmPathPhoto("_NONE_");
						} else {
							if ("internal".equals(getStorage()))
								item.setmPathPhoto(Config.PATH_SDCARD
										+ firstPhotoCursor.getString(0)
										+ firstPhotoCursor.getString(1)
										+ firstPhotoCursor.getString(2));
							else
								item.setmPathPhoto(Config.PATH_EXTERNAL
										+ firstPhotoCursor.getString(0)
										+ firstPhotoCursor.getString(1)
										+ firstPhotoCursor.getString(2));
							item.setmPathVideo("_NONE_");
						}
					}
					firstPhotoCursor.close();
				} else {
					if (firstPhotoCursor != null)
						firstPhotoCursor.close();
					item.setmPathVideo("_NONE_");
					item.setmPathPhoto("_NONE_");
				}
				mArrAlbums.add(item);
			}
			cursor.close();
		}

		return mArrAlbums;
	}

	/**
	 * Returns the album's photos in row id order; the file path holds only the root plus the
	 * stored out path, with the name and extension kept in separate fields.
	 */
	public ArrayList<ModelAlbumViews> getArrAlbumView(int idAlbum) {
		Cursor mCursor = mDB.query(TABLE_PRIVATE_ALBUM, new String[] { ID,
				IN_PATH, OUT_PATH, NAME_PHOTO, EXETENSION }, " "
				+ ID_PRIVATE_ALBUM + " = '" + idAlbum + "' ", null, null, null,
				"" + ID + " ASC");
		ArrayList<ModelAlbumViews> mArrAlbumViews = new ArrayList<ModelAlbumViews>();
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				ModelAlbumViews item = new ModelAlbumViews();
				item.setmId(mCursor.getInt(0));
				if ("internal".equals(getStorage()))
					item.setmFilePath(Config.PATH_SDCARD + mCursor.getString(2));
				else
					item.setmFilePath(Config.PATH_EXTERNAL + mCursor.getString(2));
				item.setmNamePhoto(mCursor.getString(3));
				item.setmExetension(mCursor.getString(4));
				mArrAlbumViews.add(item);
			}
		}
		mCursor.close();
		return mArrAlbumViews;
	}

	/**
	 * count(*) always yields one row, so an album with no photos returns 0.
	 */
	public int numberPhotos(int idAlbum) {
		int result = 0;
		String q = " select count(*) from " + TABLE_PRIVATE_ALBUM + " where "
				+ ID_PRIVATE_ALBUM + " = " + idAlbum + "  ";
		Cursor mCursor = mDB.rawQuery(q, null);
		if (mCursor != null) {
			while (mCursor.moveToNext())
				result = mCursor.getInt(0);
		}
		mCursor.close();
		return result;
	}

	/**
	 * Paths are stored exactly as given; readers put a storage root in front, so callers pass
	 * paths relative to that root.
	 */
	public long AddPhotosToPrivateAlbum(String in, String out, String namePhoto,
			String exetension, int idAlbum) {
		ContentValues mValues = new ContentValues();
		mValues.put(IN_PATH, in);
		mValues.put(OUT_PATH, out);
		mValues.put(NAME_PHOTO, namePhoto);
		mValues.put(EXETENSION, exetension);
		mValues.put(ID_PRIVATE_ALBUM, idAlbum);
		return mDB.insert(TABLE_PRIVATE_ALBUM, null, mValues);
	}

	/**
	 * Changes only the out path; the name, extension and album link stay the same.
	 */
	public long updatePathPhotosToPrivateAlbum(int idPosition, String newPath) {
		ContentValues mValues = new ContentValues();
		mValues.put(OUT_PATH, newPath);
		return mDB.update(TABLE_PRIVATE_ALBUM, mValues, " " + ID
				+ " = '" + idPosition + "' ", null);
	}

	/**
	 * Same query and path building as getArrAlbumView but without the in path, giving gallery
	 * models.
	 */
	public ArrayList<ModelGallery> getPathPhotosByIdAlbum(int idAlbum) {
		Cursor mCursor = mDB.query(TABLE_PRIVATE_ALBUM, new String[] { ID,
				OUT_PATH, NAME_PHOTO, EXETENSION }, " " + ID_PRIVATE_ALBUM
				+ " = '" + idAlbum + "' ", null, null, null, " " + ID + " ASC");
		ArrayList<ModelGallery> mArrPhotos = new ArrayList<ModelGallery>();
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				ModelGallery item = new ModelGallery();
				item.setmId(mCursor.getInt(0));
				if ("internal".equals(getStorage()))
					item.setmPath(Config.PATH_SDCARD + mCursor.getString(1));
				else
					item.setmPath(Config.PATH_EXTERNAL + mCursor.getString(1));
				item.setmExetension(mCursor.getString(3));
				item.setmNamePhoto(mCursor.getString(2));
				mArrPhotos.add(item);
			}
		}
		mCursor.close();
		return mArrPhotos;
	}

	/**
	 * Returns the idalbum column of the last album with this exact name, or -1 when none matches;
	 * getIdPrivateAlbumByName returns the row id instead.
	 */
	public int getIdAlbumByName(String nameAlbum) {
		int result = -1;
		String sql = " select " + ID_PRIVATE_ALBUM + " from " + TABLE_NAME
				+ " where " + ALBUM_NAME + " = ?   ";
		Cursor mCursor = mDB.rawQuery(sql,
				new String[] { String.valueOf(nameAlbum) });
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				result = mCursor.getInt(0);
			}
		}
		mCursor.close();
		return result;
	}

	/**
	 * Returns an empty model when no photo has this id.
	 */
	public ModelAlbumViews getPhotoById(int id) {
		ModelAlbumViews item = new ModelAlbumViews();
		Cursor mCursor = mDB.query(TABLE_PRIVATE_ALBUM, new String[] {
				OUT_PATH, NAME_PHOTO, EXETENSION }, " " + ID + " = '" + id
				+ "' ", null, null, null, null);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {

				if ("internal".equals(getStorage()))
					item.setmFilePath(Config.PATH_SDCARD + mCursor.getString(0));
				else
					item.setmFilePath(Config.PATH_EXTERNAL + mCursor.getString(0));
				item.setmNamePhoto(mCursor.getString(1));
				item.setmExetension(mCursor.getString(2));
			}
		}
		mCursor.close();
		return item;
	}

	/**
	 * Gives the in path with the storage root in front, or null when the row is missing;
	 * getInPathPhotoByPathId returns the same result with the id bound as an argument.
	 */
	public String getInPathPhotoByIdPosition(int idPosition) {
		String result = null;
		Cursor mCursor = mDB.query(TABLE_PRIVATE_ALBUM, new String[] { IN_PATH },
				" " + ID + " = '" + idPosition + "' ", null, null, null, null);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				if ("internal".equals(getStorage()))
					result = Config.PATH_SDCARD + mCursor.getString(0);
				else
					result = Config.PATH_EXTERNAL + mCursor.getString(0);
			}
		}
		mCursor.close();
		return result;
	}

	public String getInPathPhotoByPathId(int idPos) {
		String result = null;
		Cursor mCursor = mDB.query(TABLE_PRIVATE_ALBUM, new String[] { IN_PATH },
				"" + ID + "=? ", new String[] { String.valueOf(idPos) }, null,
				null, null);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				if ("internal".equals(getStorage()))
					result = Config.PATH_SDCARD + mCursor.getString(0);
				else
					result = Config.PATH_EXTERNAL + mCursor.getString(0);
			}
		}
		mCursor.close();
		return result;
	}

	/**
	 * Returns the album row id of the last match, or 0 when no album has this name.
	 */
	public long getIdPrivateAlbumByName(String name) {
		long result = 0;
		Cursor mCursor = mDB.query(TABLE_NAME, new String[] { ID }, ""
				+ ALBUM_NAME + "=? ", new String[] { String.valueOf(name) },
				null, null, null);
		if (mCursor != null) {
			while (mCursor.moveToNext())
				result = mCursor.getLong(0);
		}
		mCursor.close();
		return result;
	}

	/**
	 * Counts album rows by reading the size of a full select.
	 */
	public int getNumberAlbum() {
		int result = 0;
		String q = " select * from " + TABLE_NAME + " ";
		Cursor mCursor = mDB.rawQuery(q, null);
		if (mCursor != null) {
			result = mCursor.getCount();
		}
		mCursor.close();
		return result;
	}

	public int getNumberPhotos() {
		int result = 0;
		String sql = " select count(*) from " + TABLE_PRIVATE_ALBUM + "   ";
		Cursor mCursor = mDB.rawQuery(sql, null);
		if (mCursor != null) {
			while (mCursor.moveToNext())
				result = mCursor.getInt(0);
		}
		mCursor.close();
		return result;
	}

	/**
	 * Errors are swallowed; deletePhotos does the same delete by row id.
	 */
	public void removeItemPhotoById(int idPhoto) {
		try {
			mDB.delete(TABLE_PRIVATE_ALBUM, "" + ID + " = '" + idPhoto + "'  ",
					null);
		} catch (Throwable e) {
		}
	}

	/**
	 * Both values must equal the stored ones, so the out path has to be passed relative, without
	 * the root that the readers add.
	 */
	public void removeItemPhotoByPath(String pathPhoto, String namePhoto) {
		try {
			mDB.delete(TABLE_PRIVATE_ALBUM, " " + OUT_PATH + "=? and "
					+ NAME_PHOTO + "=? ", new String[] { pathPhoto, namePhoto });
		} catch (Throwable e) {
		}
	}

	/**
	 * Moves a photo to another album by rewriting both its out path and its idalbum link.
	 */
	public int updatePathAlbum(int id, int idAlbum, String pathAlbum) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(OUT_PATH, pathAlbum);
		mContentValues.put(ID_PRIVATE_ALBUM, idAlbum);
		return mDB.update(TABLE_PRIVATE_ALBUM, mContentValues, " " + ID
				+ " = '" + id + "'  ", null);
	}

	public void deletePhotos(int id) {
		try {
			mDB.delete(TABLE_PRIVATE_ALBUM, " " + ID + " = '" + id + "'   ",
					null);
		} catch (Throwable e) {
		}
	}

	/**
	 * insert storage in table user
	 */
	public void insertStorage(String value) {
		// Adds a new row on every call; to change an existing value use updateStorage, or
		// duplicate rows build up.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, STORAGE);
		mContentValues.put(VALUE, value);

		mDB.insert(TABLE_USER, null, mContentValues);
	}

	/**
	 * update storage in table user
	 */
	public void updateStorage(String value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, value);

		// Rewrites every row with this key; when none exists nothing is stored.
		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { STORAGE });
	}

	public String getStorage() {

		return getValue(STORAGE);
	}

	/**
	 * insert save to folder in table user
	 */
	public void insertSaveToFolder(String value) {

		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, SAVE_TO_FOLDER);
		mContentValues.put(VALUE, value);

		mDB.insert(TABLE_USER, null, mContentValues);
	}

	/**
	 * update save to folder
	 */
	public void updateSaveToFolder(String value) {

		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, value);

		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { SAVE_TO_FOLDER });
	}

	/**
	 * Gives "" when storage is neither "internal" nor "external", unlike the photo readers, which
	 * treat any non-internal value as external.
	 */
	public String getSaveToFolder() {
		String result = "";

		if ("internal".equals(getStorage()))
			result = Config.PATH_SDCARD + getValue(SAVE_TO_FOLDER);
		else if ("external".equals(getStorage()))
			result = Config.PATH_EXTERNAL + getValue(SAVE_TO_FOLDER);

		return result;
	}

	/**
	 * Returns the folder as stored, with no root in front, or null when it is not set.
	 */
	public String getSaveToFolderNon() {
		return getValue(SAVE_TO_FOLDER);
	}

	public void insertEmail(String value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, EMAIL);
		mContentValues.put(VALUE, value);

		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void updateEmail(String value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, value);

		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { EMAIL });
	}

	public String getEmail() {

		return getValue(EMAIL);
	}

	/**
	 * Numbers and booleans are stored as their text form and parsed back by the getters.
	 */
	public void insertHelpActivity(int value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, HELP_ACTIVITY);
		mContentValues.put(VALUE, String.valueOf(value));

		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void updateHelpActivity(int value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, String.valueOf(value));

		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { HELP_ACTIVITY });
	}

	public void insertPassPattern(String value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, PASSWORD_PATTERN);
		mContentValues.put(VALUE, value);

		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void insertPassPIN(String value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, PASSWORD_CLASSIC);
		mContentValues.put(VALUE, value);
		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void insertTypePass(String value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, TYPE_PASS);
		mContentValues.put(VALUE, value);
		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void insertViewStyle(int value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, VIEW_STYLE);
		mContentValues.put(VALUE, String.valueOf(value));
		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void insertCallNumberToOpen(String value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, CALL_NUMBER_OPEN);
		mContentValues.put(VALUE, value);
		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void insertDefaultTab(String value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, DEFAULT_TAB);
		mContentValues.put(VALUE, value);
		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void insertSpeedSlideShow(int value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, SPEED_SLIDESHOW);
		mContentValues.put(VALUE, String.valueOf(value));
		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void insertBackToAlbum(int value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, BACK_TO_ALBUM);
		mContentValues.put(VALUE, String.valueOf(value));
		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void insertInvisiblePattern(boolean value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(KEY, INVISIBLE_PATTERN);
		mContentValues.put(VALUE, String.valueOf(value));
		mDB.insert(TABLE_USER, null, mContentValues);
	}

	public void updateInvisiblePattern(boolean value) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, String.valueOf(value));
		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { INVISIBLE_PATTERN });
	}

	/**
	 * The literal key equals INVISIBLE_PATTERN; parseBoolean gives true only for "true" in any
	 * case, so a missing row or any other text gives false.
	 */
	public boolean getInvisiblePattern() {
		boolean result = false;
		String q = " select value from table_user where key = 'invisible_pattern' ";
		Cursor mCursor = mDB.rawQuery(q, null);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				result = Boolean.parseBoolean(mCursor.getString(0));
			}
		}
		mCursor.close();
		return result;
	}

	public String getPassWordPattern() {
		return getValue(PASSWORD_PATTERN);
	}

	public void updatePassWordPattern(String password) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, password);
		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { PASSWORD_PATTERN });
	}

	public void updatePassWordClassic(String password) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, password);
		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { PASSWORD_CLASSIC });
	}

	/**
	 * When several rows share the key, the last one read wins; a missing key gives null, and the
	 * finally block closes the cursor even if a read throws.
	 */
	private String getValue(String key) {
		String result = null;
		String q = " select value from table_user where key =?";
		Cursor cursor = mDB.rawQuery(q, new String[] { key });
		if (cursor != null) {
			try {
				while (cursor.moveToNext())
					result = cursor.getString(0);
			} finally {
				cursor.close();
			}
		}

		return result;
	}

	public String getPassWordClassic() {

		return getValue(PASSWORD_CLASSIC);
	}

	public void updateSpeedSlideShow(int speed) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, String.valueOf(speed));
		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { SPEED_SLIDESHOW });
	}

	/**
	 * A missing setting makes parseInt throw on null, which is caught, so the result is 0;
	 * getBackToAlbum, getViewStyle and getHelpActivity work the same way.
	 */
	public int getSpeedSlideShow() {
		int i = 0;
		try {
			i = Integer.parseInt(getValue(SPEED_SLIDESHOW));
		} catch (Throwable e) {

		}
		return i;
	}

	public void updateBackToAlbum(int backtoalbum) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, String.valueOf(backtoalbum));
		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { BACK_TO_ALBUM });
	}

	public int getBackToAlbum() {
		int i = 0;
		try {
			i = Integer.parseInt(getValue(BACK_TO_ALBUM));
		} catch (Throwable e) {

		}
		return i;
	}

	public String getTypePassWord() {
		return getValue(TYPE_PASS);
	}

	public void updateTypePassWord(String typepass) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, typepass);
		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { TYPE_PASS });
	}

	public int getViewStyle() {
		int i = 0;
		try {
			i = Integer.parseInt(getValue(VIEW_STYLE));
		} catch (Throwable e) {

		}
		return i;
	}

	public void updateViewStyle(int viewstyle) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, String.valueOf(viewstyle));
		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { VIEW_STYLE });
	}

	public String getCallNumberOpen() {
		return getValue(CALL_NUMBER_OPEN);
	}

	public void updateCallNumberOpen(String callnumber) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, callnumber);
		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { CALL_NUMBER_OPEN });
	}

	public String getDefaultTab() {
		return getValue(DEFAULT_TAB);
	}

	public void updateDefaultTab(String defaultTab) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(VALUE, defaultTab);
		mDB.update(TABLE_USER, mContentValues, " key=? ",
				new String[] { DEFAULT_TAB });
	}

	public int getHelpActivity() {

		int i = 0;

		try {
			i = Integer.parseInt(getValue(HELP_ACTIVITY));
		} catch (Throwable e) {

		}
		return i;
	}

	/**
	 * Deletes every row of all three tables, settings included, so the getters then return null, 0
	 * or false until new inserts are made; AUTOINCREMENT keeps counting, so row ids from before
	 * are not reused.
	 */
	public void clearDataBase(Context context) {
		mDB.delete(TABLE_NAME, null, null);
		mDB.delete(TABLE_PRIVATE_ALBUM, null, null);
		mDB.delete(TABLE_USER, null, null);
	}
}
