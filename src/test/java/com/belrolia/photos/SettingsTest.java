/*
 * Drives Settings entries through their preferences, dialogs and the screens they open. Each test
 * checks both the stored value in DbHelper and a visible effect: which lock screen opens, which
 * components are enabled, what dialogs say, how the slide show paces and where private albums
 * move. Screens opened for a result are followed with Fixtures.follow, and their results are
 * passed back with Fixtures.returnResult. The local helpers choose and settle handle list dialogs
 * and background work.
 */
package com.belrolia.photos;

import static com.belrolia.photos.Fixtures.pin;
import static com.belrolia.photos.Fixtures.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belrolia.photos.activity.CameraShortcut;
import com.belrolia.photos.activity.EnterEmailActivity;
import com.belrolia.photos.activity.MainActivity;
import com.belrolia.photos.activity.PassWordClassic;
import com.belrolia.photos.activity.PatternUnlocker;
import com.belrolia.photos.activity.PhotosView;
import com.belrolia.photos.activity.PublicPhotos;
import com.belrolia.photos.activity.Settings;
import com.belrolia.photos.activity.ShadyPhotos;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelFolderBackup;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Each item of the Settings screen, used as a person would, after a first run with a pattern. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Picks an entry of a list preference's dialog. */
	private static void choose(Settings s, String key, String value) {
		// Opens the preference's dialog first, so the latest alert dialog read below is that one.
		tap(s, key);
		ListPreference list = (ListPreference) s.findPreference(key);
		// The entry is clicked by the index of its value, so tests name values such as
		// Settings.PIN instead of positions.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(list.findIndexOfValue(value));
		// Idling the paused main looper runs whatever the click queued before the caller inspects
		// the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's AsyncTasks and runs what they post to the main thread. */
	private static void settle() throws InterruptedException {
		// Twenty rounds of 50 ms, about one second in total, give background threads time to post.
		// Each idle then runs what has reached the main queue. MediaFixtures.settle uses only five
		// rounds.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void unlockTypeSwitchesBetweenPinAndPattern() throws Exception {
		DbHelper db = Fixtures.firstRun("1236");
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		choose(s, Settings.KEY_UNLOCK_TYPE, Settings.PIN);
		PassWordClassic pass = Fixtures.follow(s, PassWordClassic.class);
		pin(pass, "4321");
		// The same PIN is entered twice, first as the entry and then as the confirmation.
		pin(pass, "4321");
		Fixtures.returnResult(s, pass);
		assertEquals(Settings.PIN, db.getTypePassWord());
		assertEquals("4321", db.getPassWordClassic());
		// Switching to a PIN clears the pattern to the _NONE_ marker, just as switching to a
		// pattern below clears the PIN.
		assertEquals("_NONE_", db.getPassWordPattern());

		// a cancelled setup keeps the PIN
		choose(s, Settings.KEY_UNLOCK_TYPE, Settings.PATTERN);
		PatternUnlocker lock = Fixtures.follow(s, PatternUnlocker.class);
		// Backing out of the pattern setup must leave both the stored type and the list
		// preference's value at PIN.
		lock.onBackPressed();
		Fixtures.returnResult(s, lock);
		assertEquals(Settings.PIN, db.getTypePassWord());
		assertEquals(Settings.PIN, ((ListPreference) s.findPreference(Settings.KEY_UNLOCK_TYPE)).getValue());

		choose(s, Settings.KEY_UNLOCK_TYPE, Settings.PATTERN);
		lock = Fixtures.follow(s, PatternUnlocker.class);
		Fixtures.draw(lock, "7895");
		Fixtures.draw(lock, "7895");
		Fixtures.returnResult(s, lock);
		assertEquals(Settings.PATTERN, db.getTypePassWord());
		assertEquals("_NONE_", db.getPassWordClassic());
		assertEquals(Settings.PATTERN, ((ListPreference) s.findPreference(Settings.KEY_UNLOCK_TYPE)).getValue());
	}

	@Test
	public void changePasswordReplacesPatternThenAsksOldPin() throws Exception {
		DbHelper db = Fixtures.firstRun("1236");
		String first = db.getPassWordPattern();
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		tap(s, Settings.KEY_CHANGE_PASSWORD);
		PatternUnlocker lock = Fixtures.follow(s, PatternUnlocker.class);
		Fixtures.draw(lock, "2589");
		Fixtures.draw(lock, "2589");
		Fixtures.returnResult(s, lock);
		// The stored pattern is not compared with the drawn cells, only checked to differ from the
		// first one and from the cleared marker.
		assertNotEquals(first, db.getPassWordPattern());
		assertNotEquals("_NONE_", db.getPassWordPattern());
		assertEquals(Settings.PATTERN, db.getTypePassWord());

		choose(s, Settings.KEY_UNLOCK_TYPE, Settings.PIN);
		PassWordClassic pass = Fixtures.follow(s, PassWordClassic.class);
		pin(pass, "1111");
		pin(pass, "1111");
		Fixtures.returnResult(s, pass);
		tap(s, Settings.KEY_CHANGE_PASSWORD);
		pass = Fixtures.follow(s, PassWordClassic.class);
		// With a PIN set, changing it first asks for the old one. A wrong entry keeps the screen
		// open and leaves the stored PIN as it was.
		pin(pass, "2222"); // not the old PIN: asked again
		assertFalse(pass.isFinishing());
		assertEquals("1111", db.getPassWordClassic());
		// The old PIN is entered, then the new one twice.
		pin(pass, "1111");
		pin(pass, "2222");
		pin(pass, "2222");
		Fixtures.returnResult(s, pass);
		assertEquals("2222", db.getPassWordClassic());
		assertEquals(Settings.PIN, db.getTypePassWord());
	}

	@Test
	public void defaultTabPublicOpensPublicPhotos() throws Exception {
		DbHelper db = Fixtures.firstRun("1236");
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		String pub = s.getString(R.string.public_photos);
		choose(s, Settings.KEY_DEFAULT_TO_OPEN, pub);
		assertEquals(pub, db.getDefaultTab());
		assertEquals(pub, s.findPreference(Settings.KEY_DEFAULT_TO_OPEN).getSummary());

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		PatternUnlocker lock = Fixtures.follow(main.get(), PatternUnlocker.class);
		Fixtures.draw(lock, "1236");
		// The main screen is paused before the result arrives and resumed after it, the order in
		// which a screen comes back from the lock on a device.
		main.pause();
		Fixtures.returnResult(main.get(), lock);
		main.resume();
		// With the public tab set as the default, the unlocked main screen goes on to
		// PublicPhotos.
		Fixtures.follow(main.get(), PublicPhotos.class);
	}

	@Test
	public void showIconAndCallNumber() throws Exception {
		DbHelper db = Fixtures.firstRun("1236");
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		ComponentName launcher = new ComponentName(s, MainActivity.class);
		PackageManager pm = s.getPackageManager();

		tap(s, Settings.KEY_CALL_NUMBER_OPEN_APP);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText("*#77#");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("*#77#", db.getCallNumberOpen());
		tap(s, Settings.KEY_CALL_NUMBER_OPEN_APP);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText("");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty number is refused, and the earlier *#77# is kept.
		assertEquals("*#77#", db.getCallNumberOpen());

		tap(s, Settings.KEY_SHOW_ICON_APP);
		// Hiding the icon disables the launcher component, and the dialog then tells the dial
		// number to use instead.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
		assertEquals(s.getString(R.string.number_to_open_app, "*#77#"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(s, Settings.KEY_SHOW_ICON_APP);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));

		// dialling the new number opens the app
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*#77#");
		// An ordered outgoing-call broadcast carrying the stored number should open ShadyPhotos.
		// That start comes from a receiver, so it is read from the application's shadow, not from
		// the Settings activity's.
		s.sendOrderedBroadcast(call, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(s.getApplication()).getNextStartedActivity();
		assertEquals(ShadyPhotos.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void cameraShortcutFollowsItsBox() throws Exception {
		Fixtures.firstRun("1236");
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		ComponentName camera = new ComponentName(s, CameraShortcut.class);
		tap(s, Settings.KEY_SHOW_CAMERA);
		// Checking the box enables the camera shortcut component, and unchecking it disables the
		// component again.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, s.getPackageManager().getComponentEnabledSetting(camera));
		tap(s, Settings.KEY_SHOW_CAMERA);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, s.getPackageManager().getComponentEnabledSetting(camera));
	}

	@Test
	public void authorAndOtherApps() throws Exception {
		Fixtures.firstRun("1236");
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		tap(s, Settings.KEY_AUTHOR);
		assertEquals(s.getString(R.string.app_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		tap(s, Settings.KEY_OTHER_APPS);
		Intent store = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link expected below is checked only with this flag at 0, so the flag is
		// asserted first.
		assertEquals(0, s.getResources().getInteger(R.integer.mivavan_store));
		assertEquals("http://m.vendor.example/play?" + s.getPackageName(), store.getDataString());
	}

	@Test
	public void slideShowSpeedReachesTheViewer() throws Exception {
		DbHelper db = Fixtures.firstRun("1236");
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		Preference speed = s.findPreference(Settings.PREFERENCE_KEY);
		View row = speed.getView(null, s.getListView());
		((SeekBar) row.findViewById(R.id.pref_seekbar)).setProgress(0); // the left end: 1 second
		// Progress 0 is stored as 1 second. The summary is built from the speed_slide and seconds
		// strings around that number.
		assertEquals(1, db.getSpeedSlideShow());
		assertEquals(s.getString(R.string.speed_slide) + " 1 " + s.getString(R.string.seconds), speed.getSummary());

		// the viewer's slide show, as PrivateAlbumView starts it: after its first second one step
		// a second, where the default 4 seconds would give one step in 2.6 s
		Config.IS_PUBLIC_PRIVATE = 1;
		// The extras start the viewer the way the album screen does for a slide show: album id 1,
		// its name and the slide-show flag.
		Intent show = new Intent(s, PhotosView.class).putExtra(Config.KEY_ID_ALBUM, 1)
				.putExtra(Config.KEY_NAME_ALBUM, "Trip").putExtra(Config.KEY_SLIDE_SHOW, Config.OK);
		PhotosView view = Robolectric.buildActivity(PhotosView.class, show).setup().get();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The first idle runs the startup posts, so only the steps queued during the sleep are
		// counted.
		main.idle();
		// The viewer's Timer runs on its own thread, so it needs real wall-clock time, not looper
		// time, to post its steps.
		Thread.sleep(2600);
		int steps = 0;
		// Each task left on the main queue counts as one posted step, and running each one empties
		// the queue.
		for (; !main.isIdle(); steps++)
			main.runOneTask();
		Field timer = PhotosView.class.getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(view)).cancel();
		assertTrue("steps " + steps, steps >= 2);
	}

	@Test
	public void backToAlbumAndInvisiblePattern() throws Exception {
		DbHelper db = Fixtures.firstRun("1236");
		ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
		Settings s = c.get();
		tap(s, Settings.KEY_BACK_TO_ALBUM);
		// Tapping the box turns the stored back-to-album setting off, to 0.
		assertEquals(0, db.getBackToAlbum());
		tap(s, Settings.KEY_INVISIBLE_PATTERN);
		assertTrue(db.getInvisiblePattern());

		c.pause().resume(); // back from elsewhere: the lock is asked
		PatternUnlocker lock = Fixtures.follow(s, PatternUnlocker.class);
		// The cell is found by its button text in the lock window's view tree.
		View cell = cell(lock.getWindow().getDecorView(), "5");
		Drawable before = cell.getBackground();
		cell.performClick();
		// With an invisible pattern, pressing a cell leaves the very same background drawable in
		// place, so nothing is drawn.
		assertSame(before, cell.getBackground());
	}

	/**
	 * Depth-first search for the first Button whose text equals the given one. It returns null
	 * when none matches, and it descends only into ViewGroups.
	 */
	private static View cell(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = cell(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void recoveryEmailReachesForgotCode() throws Exception {
		DbHelper db = Fixtures.firstRun("1236");
		ActivityController<Settings> c = Robolectric.buildActivity(Settings.class).setup();
		Settings s = c.get();
		tap(s, Settings.KEY_RECOVERY_EMAIL);
		EnterEmailActivity email = Fixtures.follow(s, EnterEmailActivity.class);
		((EditText) email.findViewById(R.id.etextEmail)).setText("me@example.org");
		email.findViewById(R.id.btnConitnue).performClick();
		Fixtures.returnResult(s, email);
		// The address reaches the database once the email screen's continue button has been
		// pressed and its result passed back to Settings.
		assertEquals("me@example.org", db.getEmail());

		c.pause().resume();
		PatternUnlocker lock = Fixtures.follow(s, PatternUnlocker.class);
		// The confirmation message shows that the stored recovery address is taken into account by
		// the lock screen.
		shadowOf(lock).clickMenuItem(1); // forgot code
		assertEquals(s.getString(R.string.forgot_code_confirm),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void saveToFolderMovesThePrivateAlbums() throws Exception {
		DbHelper db = Fixtures.firstRun("1236");
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		// a photo of the device, hidden as the main screen does
		File jpeg = new File(Config.PATH_SDCARD, "DCIM/Trip/beach.jpg");
		jpeg.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(jpeg);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, jpeg.getPath());
		int id = (int) ContentUris.parseId(s.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
		String album = s.getString(R.string.album_default);
		// Hides the photo into the default album under the current save folder, producing the
		// .sectos file and its thumbnail there.
		Util.moveImageToMyAlbumDefault(s, id, jpeg.getPath(), db.getSaveToFolder() + album + File.separator, false);
		File oldAlbum = new File(db.getSaveToFolder() + album);
		assertTrue(new File(oldAlbum, "Thumb/beach.Thumb").exists());

		tap(s, Settings.KEY_SAVE_TO_FOLDER);
		// The folder dialog fills its list in the background, and settle waits for it.
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView folders = (ListView) dialog.findViewById(R.id.listFolderBackup);
		assertTrue(names(folders).containsAll(Arrays.asList("Android", "DCIM")));
		assertFalse(dialog.findViewById(R.id.radExternal).isEnabled()); // no card here
		dialog.findViewById(R.id.btnOK).performClick();
		// Pressing OK with no folder chosen only shows a toast and leaves the dialog open.
		assertEquals(s.getString(R.string.please_choose_folder_to_save), ShadowToast.getTextOfLatestToast());

		dialog.findViewById(R.id.createFolder).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Vault");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The newly created folder is expected first in the list.
		assertEquals("Vault", names(folders).get(0));
		// Picks Vault. The second create-folder dialog is then cancelled, and the move below still
		// goes to Vault.
		folders.performItemClick(null, 0, 0);
		dialog.findViewById(R.id.createFolder).performClick(); // opened and cancelled
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog.findViewById(R.id.btnOK).performClick();
		// The move also runs in the background, so settle comes before checking the disk and the
		// database.
		settle();

		File newAlbum = new File(Config.PATH_SDCARD + "/Vault/" + album);
		assertTrue(new File(newAlbum, "beach.sectos").exists());
		assertTrue(new File(newAlbum, "Thumb/beach.Thumb").exists());
		assertFalse(oldAlbum.exists());
		// The save folder becomes Vault under the storage root, with a trailing slash. The album
		// row and its photo row take the moved path plus "/".
		assertEquals(Config.PATH_SDCARD + "/Vault/", db.getSaveToFolder());
		assertEquals(newAlbum.getPath() + "/", db.getArrAlbum().get(0).getmPathAlbum());
		assertEquals(newAlbum.getPath() + "/", db.getArrAlbumView(db.getArrAlbum().get(0).getmIdAlbum()).get(0).getmFilePath());
	}

	/**
	 * Reads the names from the adapter, not from the child views, so rows that are not laid out
	 * still count.
	 */
	private static List<String> names(ListView folders) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < folders.getAdapter().getCount(); i++)
			names.add(((ModelFolderBackup) folders.getAdapter().getItem(i)).getmFolderBackup());
		return names;
	}
}
