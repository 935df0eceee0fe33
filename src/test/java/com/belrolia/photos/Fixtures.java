package com.belrolia.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrolia.photos.activity.HelpUsingActivity;
import com.belrolia.photos.activity.Settings;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stub.media.MediaStoreProvider;

/**
 * Shared set-up of the tests: a fresh install, screens handing results to each other as Android
 * does, patterns, PINs and taps on preference rows, and a finished first run.
 */
public class Fixtures {

	/** The Dropbox stand-in folder the last device() made, removed by the next one. */
	private static File dropbox;

	/**
	 * What a fresh install on a new process finds. Robolectric keeps the app's statics from test
	 * to test in one sandbox: the storage paths made from the first test's external storage
	 * (Config.PATH_SDCARD, DbHelper.PATH_DATABASE), the open database, the sync library's
	 * instances, the sign-in answer and the backup flags. This closes and deletes the database,
	 * clears the rest, empties the storage at those paths, points Environment there, mounted,
	 * gives the Dropbox stand-in a new folder and registers the MediaStore stand-in.
	 */
	public static void device() throws Exception {
		// Private statics are reached by name, so renaming any of them fails here with
		// NoSuchFieldException.
		Field instance = field(DbHelper.class, "mDbHelper");
		DbHelper old = (DbHelper) instance.get(null);
		// The old connection is closed before it is dropped, so deleteDatabase can remove the file
		// and no handle carries over.
		if (old != null)
			((SQLiteDatabase) field(DbHelper.class, "mDB").get(old)).close();
		instance.set(null, null);
		RuntimeEnvironment.getApplication().deleteDatabase(DbHelper.DATABASE_NAME);
		field(com.mivavan.service.cloud.db.SyncDatabase.class, "INSTANCE").set(null, null);
		field(com.mivavan.service.cloud.dropbox.DropboxConnection.class, "INSTANCE").set(null, null);
		com.dropbox.client2.android.AuthActivity.result = null;
		Settings.IS_BACKUPING = Settings.IS_RESTORING = false;

		// Config.PATH_SDCARD was fixed when the class loaded, so every test empties and reuses the
		// same root.
		File root = new File(Config.PATH_SDCARD);
		empty(root);
		delete(new File(DbHelper.PATH_DATABASE)); // elsewhere if DbHelper was loaded in another test
		root.mkdirs();
		// Environment answers with the same root, so code that asks it finds the paths in Config.
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Each device() gets a fresh temp folder, and the previous one is removed.
		if (dropbox != null)
			delete(dropbox);
		dropbox = Files.createTempDirectory("dropbox").toFile();
		System.setProperty("dropbox.standin.root", dropbox.getPath());
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void delete(File f) {
		empty(f);
		// File.delete() only returns false, so a failed delete goes unnoticed.
		f.delete();
	}

	/** Deletes what the folder holds, keeping the folder. */
	private static void empty(File folder) {
		File[] children = folder.listFiles();
		// listFiles() is null for a plain file or a missing folder, so delete() works on files
		// too.
		if (children != null)
			for (File c : children)
				delete(c);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Starts the screen that from last started, with its intent. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Peeks first, so a wrong screen leaves the queue as it was and shows up in the error.
		Intent next = shadowOf(from).peekNextStartedActivity();
		if (next == null || next.getComponent() == null
				|| !next.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getName() + ", started " + next);
		shadowOf(from).getNextStartedActivity();
		// Built with the started intent, so the screen gets its extras.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Hands the finished child's result to the screen that started it. */
	public static void returnResult(Activity from, Activity child) {
		// The child's own intent stands as the request, with the code and data the child set.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Taps the cells of a pattern (digits 1-9) on the lock-pattern screen and confirms. */
	public static void draw(Activity lock, String plain) {
		for (char c : plain.toCharArray())
			button(lock.getWindow().getDecorView(), String.valueOf(c)).performClick();
		// The first draw ends on Continue and the second on Confirm. If neither button exists,
		// this throws NullPointerException.
		Button confirm = button(lock.getWindow().getDecorView(), "Continue");
		(confirm != null ? confirm : button(lock.getWindow().getDecorView(), "Confirm")).performClick();
	}

	/** Types a PIN on PassWordClassic and presses OK. */
	public static void pin(Activity screen, String pin) {
		((EditText) screen.findViewById(R.id.etextPassClassic)).setText(pin);
		screen.findViewById(R.id.btnPassOk).performClick();
	}

	/** Taps the preference row with this key, as a user does, and runs what the tap posted. */
	public static void tap(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter a = screen.getPreferenceScreen().getRootAdapter();
		// Goes through the list click rather than findPreference, so the click listeners run as a
		// user's tap does.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof Preference && key.equals(((Preference) a.getItem(i)).getKey())) {
				list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
				// Runs the work the click posted to the main looper.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no preference " + key);
	}

	/** The first run as a user does it: OK on the help screen, the pattern twice, Skip the e-mail. */
	public static DbHelper firstRun(String plain) throws Exception {
		device();
		HelpUsingActivity help = Robolectric.buildActivity(HelpUsingActivity.class).setup().get();
		help.findViewById(R.id.btnOk_help).performClick();
		Activity lock = follow(help, com.belrolia.photos.activity.PatternUnlocker.class);
		draw(lock, plain);
		// Drawn twice, once to enter and once to confirm.
		draw(lock, plain);
		returnResult(help, lock);
		Activity email = follow(help, com.belrolia.photos.activity.EnterEmailActivity.class);
		// Skip leaves the e-mail unset.
		email.findViewById(R.id.btnSkip).performClick();
		returnResult(help, email);
		return DbHelper.getInstance(help);
	}

	/**
	 * Searches depth first and returns the first Button whose text matches exactly, or null.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}
}
