/*
 * Keeps one process-wide SQLite handle on sync.db and stores the account credentials for each
 * cloud service in the account table, keyed by service name. getInstance builds and opens the
 * singleton on its first call; every later call returns that same object whatever context it is
 * given. insertAuthentication replaces any earlier row for the same service, while
 * getAuthentication and getUsername read only the first matching row. The nested DatabaseHelper
 * creates the tables through Tables when the file is first opened.
 */
package com.mivavan.service.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavan.service.cloud.AuthenHolder;

public class SyncDatabase extends Tables {

	public static final int VERSION = 1;
	public static final String DATABASE_NAME = "sync.db";
	/**
	 * Built on the first getInstance call and kept for the process, holding the context passed at
	 * that time.
	 */
	private static SyncDatabase INSTANCE;

	private Context mContext;
	private SQLiteDatabase mDb;
	private DatabaseHelper mHelper;

	public static SyncDatabase getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new SyncDatabase(context);
			INSTANCE.open();
		}
		return INSTANCE;
	}

	private SyncDatabase(Context context) {
		mContext = context;
	}

	public void open() {
		mHelper = new DatabaseHelper(mContext);
		// Opening writable makes the helper run onCreate when sync.db does not exist yet.
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	@SuppressWarnings("unchecked")
	public <T extends AuthenHolder> T getAuthentication(String service) {
		// Stays null when no row matches the service; T is chosen by the caller, so a wrong type
		// fails with ClassCastException at the caller's assignment.
		T authen = null;
		Cursor cur = null;
		try {
			final String[] SELECT = { ACCOUNT._USER_ID, ACCOUNT._USER_NAME, ACCOUNT._AUTHEN_1,
					ACCOUNT._AUTHEN_2, ACCOUNT._AUTHEN_3 };
			final String WHERE = ACCOUNT._SERVICE + "=?";
			final String[] PARAMS = { service };
			cur = mDb.query(ACCOUNT.TABLE, SELECT, WHERE, PARAMS, null, null,
					null);
			// Only the first row is used, since insertAuthentication deletes older rows for the
			// service before it inserts.
			if (cur != null && cur.moveToNext()) {
				authen = AuthenHolder.create(cur, service);
			}
		} finally {
			tryClose(cur);
		}
		return authen;
	}
	
	public void insertAuthentication(AuthenHolder authen) {
		// Deleting first means that linking the same service again replaces the stored tokens
		// instead of adding a second row.
		mDb.delete(ACCOUNT.TABLE, ACCOUNT._SERVICE + "=?",
				new String[] { authen.getServiceName() });
		mDb.insert(ACCOUNT.TABLE, null, AuthenHolder.toContentValues(authen));
	}
	
	public String getUsername(String service) {
		String username = null;
		final String[] SELECT = { ACCOUNT._USER_NAME };
		final String WHERE = ACCOUNT._SERVICE + "=?";
		final String[] PARAMS = { service };
		// Returns null instead of querying when the database was never opened.
		if (mDb != null) {
			Cursor cur = mDb.query(ACCOUNT.TABLE, SELECT, WHERE,
					PARAMS, null, null, null);
			if (cur != null) {
				try {
					if (cur.moveToNext()) {
						username = cur.getString(0);
					}
				} finally {
					tryClose(cur);
				}
			}
		}
		return username;
	}

	public void delete(String service) {
		final String WHERE = ACCOUNT._SERVICE + "=?";
		final String[] PARAMS = { service };
		mDb.delete(ACCOUNT.TABLE, WHERE, PARAMS);
	}

	/**
	 * Does nothing for a null cursor or one that is already closed, so the finally blocks can call
	 * it unconditionally.
	 */
	private static void tryClose(Cursor cur) {
		if (cur != null && !cur.isClosed())
			cur.close();
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Because onUpgrade is empty, raising VERSION leaves the existing tables as they are.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Create account table
			ACCOUNT.setup(db);

			SYNC.setup(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
