package com.belrolia.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Config;

import java.io.File;
import java.lang.reflect.Field;

/** The Settings tests' set-up: a fresh app per test, clicks on preferences, PIN entry. */
public class SettingsFixtures {

	/** A first run on a clean device. */
	public static DbHelper firstRun() throws Exception {
		reset();
		return Fixtures.firstRun("1236");
	}

	/**
	 * The sandbox keeps DbHelper's instance and its storage paths from test to test: this closes
	 * that instance and removes the files, so the next test starts on a clean device.
	 */
	public static void reset() throws Exception {
		Field f = DbHelper.class.getDeclaredField("mDbHelper");
		f.setAccessible(true);
		DbHelper old = (DbHelper) f.get(null);
		if (old != null) {
			Field db = DbHelper.class.getDeclaredField("mDB");
			db.setAccessible(true);
			((SQLiteDatabase) db.get(old)).close();
			f.set(null, null);
		}
		File[] files = new File(Config.PATH_SDCARD).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}

	/** Clicks the preference with this key as a tap on its row of the screen's list does. */
	public static void click(PreferenceActivity settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == settings.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no row " + key);
	}

	/** Types a PIN on PassWordClassic and presses OK. */
	public static void pin(Activity pass, String pin) {
		((EditText) pass.findViewById(R.id.etextPassClassic)).setText(pin);
		pass.findViewById(R.id.btnPassOk).performClick();
	}

	/** Waits for the app's AsyncTasks and runs what they post to the main thread. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
