/*
 * Checks the upgrade of a version-1 database left at the old shared-storage path. The test writes
 * that file by hand with the three version-1 tables and one user setting. Then it constructs
 * DbHelper and checks three things: the isBeforeVer2 flag in the separate Config, the carried-over
 * setting, and the file's move into the app's database directory.
 */
package com.belrolia.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.belrolia.photos.db.DbHelper;
import com.mivavan.util.Config;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

	/**
	 * The database of a version-1 install on the shared storage, with its three tables and a
	 * finished first run: it moves into the app's own folder and is upgraded there.
	 */
	@Test
	public void aVersion1DatabaseMarksTheLibraryBeforeV2() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(DbHelper.PATH_DATABASE + DbHelper.DATABASE_NAME);
		file.getParentFile().mkdirs();
		// The file is deleted first so the tables are created on an empty database, not on one
		// left by an earlier run.
		file.delete();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
		v1.execSQL("CREATE TABLE table_secret_photo (id INTEGER PRIMARY KEY AUTOINCREMENT, album_name TEXT, path_album TEXT, idalbum INTEGER)");
		v1.execSQL("CREATE TABLE table_private_album (id INTEGER PRIMARY KEY AUTOINCREMENT, inpath TEXT, outpath TEXT, name_photo TEXT, exetension TEXT, idalbum INTEGER)");
		v1.execSQL("CREATE TABLE table_user (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
		// This row is read back through getHelpActivity after the upgrade, which shows the old
		// rows survive the move.
		v1.execSQL("INSERT INTO table_user (key, value) VALUES (?, ?)", new Object[] { "help_activity", "1" });
		v1.setVersion(1);
		v1.close();
		// The flag is still false here, so it is the DbHelper constructor below that sets it.
		assertFalse(Config.get(app).isBeforeVer2());

		DbHelper db = new DbHelper(app);
		assertTrue(Config.get(app).isBeforeVer2());
		assertEquals(1, db.getHelpActivity());
		// Only the copy in the app's database directory remains.
		assertFalse("moved off the shared storage", file.exists());
		assertTrue(app.getDatabasePath(DbHelper.DATABASE_NAME).isFile());
	}
}
