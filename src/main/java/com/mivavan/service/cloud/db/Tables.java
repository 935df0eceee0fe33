/*
 * Names the sync database's tables and columns as constants, which SyncDatabase uses in its
 * queries, and holds the SQL that creates them. Each nested class implements BaseColumns, which
 * supplies the _ID column.
 */
package com.mivavan.service.cloud.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class Tables {

	public static class ACCOUNT implements BaseColumns {
		public static final String TABLE = "AccountTbl";

		public static final String _USER_ID = "_userId";
		public static final String _USER_NAME = "_userName";
		public static final String _SERVICE = "_service";
		public static final String _AUTHEN_1 = "_extra1";
		public static final String _AUTHEN_2 = "_extra2";
		public static final String _AUTHEN_3 = "_extra3";

		public static void setup(SQLiteDatabase db) {
			// IF NOT EXISTS lets this run against a database that already has the table; _service
			// carries no unique constraint, so having one row per service relies on
			// SyncDatabase.insertAuthentication deleting old rows first.
			db.execSQL(String
					.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
							TABLE, _ID, _USER_ID, _USER_NAME, _SERVICE,
							_AUTHEN_1, _AUTHEN_2, _AUTHEN_3));
		}
	}

	public static class SYNC implements BaseColumns {
		public static final String TABLE = "SyncTbl";

		public static final String _SRC_PATH = "_srcPath";
		public static final String _DEST_PATH = "_destPath";
		public static final String _FLAG = "_flag";
		public static final String _TIME = "_time";
		public static final String _STATUS = "_status";

		public static void setup(SQLiteDatabase db) {

		}

	}

}
