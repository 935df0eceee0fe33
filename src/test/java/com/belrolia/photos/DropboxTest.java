/*
 * Drives the Settings screen's Dropbox jobs under Robolectric: the purchase gate, sign-in, backup,
 * restore, auto backup of a camera capture, unlinking, and refusal without a network. Each test
 * starts from firstRun. link() buys premium, opens Settings and hands it the sign-in result.
 * folders(), pick() and duplicates() answer the dialogs one after another, and
 * runStartedServices() is called before the results are checked. The receiver from openSettings
 * fills seen with each status report next to whether the backup item was enabled at that moment,
 * so tests check the order of statuses and the screen's state together.
 */
package com.belrolia.photos;

import static com.belrolia.photos.CloudFixtures.*;
import static com.belrolia.photos.Fixtures.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.photos.activity.CameraShortcut;
import com.belrolia.photos.activity.PremiumActivity;
import com.belrolia.photos.activity.Settings;
import com.belrolia.photos.activity.ShadyPhotos;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelFolderBackup;
import com.belrolia.photos.utils.Camera;
import com.belrolia.photos.utils.Config;
import com.dropbox.client2.android.AuthActivity;
import com.mivavan.service.cloud.SyncConst;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.dropbox.DropboxAuthenticationActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.billing.Store;

/** The Dropbox jobs of Settings, behind the purchase check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = ShadowTargetSdkContextImpl.class)
public class DropboxTest {
	/**
	 * Database from the finished first run, used to hide photos and to read albums back.
	 */
	private DbHelper db;
	/**
	 * Set only by openSettings, so the helpers that read it need openSettings or link to run
	 * first.
	 */
	private Settings settings;
	/** Each report Settings got, as "status:backup enabled". */
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		pauseAsyncTasks();
		db = Fixtures.firstRun("1236");
	}

	@After
	public void tearDown() {
		// The purchase is static store state that lasts across tests in one sandbox. Resetting it
		// keeps the free-build test from seeing a purchase left by an earlier test.
		Store.setPurchasedForTest(Store.ITEM_PREMIUM, false);
	}

	private CheckBoxPreference box(String key) {
		return (CheckBoxPreference) settings.findPreference(key);
	}

	private boolean enabled(String key) {
		return settings.findPreference(key).isEnabled();
	}

	private void openSettings() {
		settings = Robolectric.buildActivity(Settings.class).setup().get();
		// registered after Settings' own receiver, so it sees the screen as each report left it
		BroadcastReceiver after = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Backup reports carry SyncConst.EXTRA_STATUS and restore reports carry
				// "key_status_restore"; a missing extra reads as 0.
				int status = SyncConst.ACTION_REPORT.equals(intent.getAction())
						? intent.getIntExtra(SyncConst.EXTRA_STATUS, 0)
						: intent.getIntExtra("key_status_restore", 0);
				// For example "201:false" means status 201 arrived while the backup item was
				// disabled.
				seen.add(status + ":" + enabled(Settings.KEY_BACKUP));
			}
		};
		// The filter lists both actions because restore reports arrive under their own action.
		IntentFilter filter = new IntentFilter(SyncConst.ACTION_REPORT);
		filter.addAction("action_status_restore");
		settings.registerReceiver(after, filter);
	}

	/** Premium bought by the test, then the Dropbox item ticked and signed in through the stand-in. */
	private void link() {
		// Without the purchase, tapping the Dropbox item leads to PremiumActivity instead, as
		// freeBuildSendsDropboxToPremium shows.
		Store.setPurchasedForTest(Store.ITEM_PREMIUM, true);
		openSettings();
		tap(settings, Settings.KEY_SYNC_DROP);
		// Settings started the sign-in screen for a result, so the test builds that screen from
		// the intent Settings sent.
		Intent auth = shadowOf(settings).getNextStartedActivityForResult().intent;
		ActivityController<DropboxAuthenticationActivity> c = Robolectric
				.buildActivity(DropboxAuthenticationActivity.class, auth).setup();
		// Builds the AuthActivity that the sign-in screen started, from the intent it was started
		// with.
		Fixtures.follow(c.get(), AuthActivity.class);
		// The pause and resume mirror the user coming back from AuthActivity to the sign-in
		// screen.
		c.pause().resume();
		settle();
		// Once Settings has the result, it ticks the Dropbox item and enables backup, restore and
		// auto backup.
		Fixtures.returnResult(settings, c.get());
	}

	/** Taps a Dropbox item of Settings and waits for its folder list. */
	private Dialog folders(String key) {
		tap(settings, key);
		settle();
		// The folder list is the newest dialog only after settling.
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the row and presses OK in the folder list. */
	private void pick(Dialog list, int row) {
		((ListView) list.findViewById(R.id.listFolderBackup)).performItemClick(null, row, row);
		// A row must be selected before OK, or OK has no folder to act on.
		list.findViewById(R.id.btnOK).performClick();
		settle();
	}

	/** Answers the duplicate dialog: 0 keeps what is there, 1 replaces it. */
	private void duplicates(int which) {
		// The duplicate dialog is a single-choice list: the row index picks the option and the
		// positive button confirms it.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(null, which, which);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private String notification(int id) {
		NotificationManager nm = (NotificationManager) settings
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Backup and restore successes post notification 1 and a failed restore posts notification
		// 4, as the tests below read them.
		return String.valueOf(shadowOf(shadowOf(nm).getNotification(id)).getContentText());
	}

	private static void write(File f, byte[] bytes) throws Exception {
		// Remote paths such as Trip/Default/sea.sectos need their parent folders made first.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
	}

	@Test
	public void freeBuildSendsDropboxToPremium() {
		openSettings();
		tap(settings, Settings.KEY_SYNC_DROP);
		PremiumActivity premium = Fixtures.follow(settings, PremiumActivity.class);
		// Nothing was bought in this test, so the buy button leaves the unpaid message and nothing
		// is linked.
		premium.findViewById(R.id.premium_buy).performClick();
		assertEquals(premium.getString(R.string.premium_unpaid),
				((TextView) premium.findViewById(R.id.premium_message)).getText().toString());
		assertFalse(box(Settings.KEY_SYNC_DROP).isChecked());
		assertFalse(Config.getLinkToDropbox(settings));
		assertFalse(Config.getDropboxAutoBackup(settings));
	}

	@Test
	public void linkStoresTheAccountAndEnablesBackup() {
		link();
		assertNotNull(SyncDatabase.getInstance(settings).getUsername("DROPBOX"));
		assertTrue(box(Settings.KEY_SYNC_DROP).isChecked());
		assertTrue(enabled(Settings.KEY_BACKUP));
		assertTrue(enabled(Settings.KEY_RESTORE));
		assertTrue(enabled(Settings.KEY_AUTO_BACKUP));
	}

	@Test
	public void backupToANewFolder() throws Exception {
		// A hidden photo gives the backup a file to send.
		File photo = hidePhoto(db, "sea", Color.BLUE);
		Camera.prepareCamera(RuntimeEnvironment.getApplication());
		link();
		// One existing remote folder, so the list shows exactly that one row before a folder is
		// created.
		cloud("Old").mkdirs();
		Dialog list = folders(Settings.KEY_BACKUP);
		ListView rows = (ListView) list.findViewById(R.id.listFolderBackup);
		assertEquals(1, rows.getCount());
		assertEquals("Old", ((ModelFolderBackup) rows.getItemAtPosition(0)).getmFolderBackup());
		// The new folder "Trip" takes row 0, ahead of "Old", which is why pick(list, 0) sends the
		// backup into Trip.
		list.findViewById(R.id.createFolder).performClick();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(name).getView()).setText("Trip");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		pick(list, 0);
		// The backup started two services.
		assertEquals(2, runStartedServices());

		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				Files.readAllBytes(new File(cloud("Trip/Default"), "sea.sectos").toPath()));
		assertTrue(cloud("Trip/Camera/.nomedia").isFile());
		// While the backup runs, statuses 201 and 202 arrive with the backup item disabled; the
		// last report, 200, comes after it is enabled again.
		assertEquals("201:false", seen.get(0));
		assertEquals("202:false", seen.get(1));
		assertEquals("200:true", seen.get(seen.size() - 1));
		assertEquals(settings.getString(R.string.backup_message), notification(1));
	}

	@Test
	public void backupToAnExistingFolderKeepsOrReplaces() throws Exception {
		// Two photos, but only sea already exists remotely, so only sea meets the duplicate
		// dialog.
		File sea = hidePhoto(db, "sea", Color.BLUE);
		File sky = hidePhoto(db, "sky", Color.CYAN);
		link();
		// Writing this file creates Trip, the only remote folder, so row 0 of the list is Trip.
		File remote = cloud("Trip/Default/sea.sectos");
		write(remote, new byte[] { 1 });
		pick(folders(Settings.KEY_BACKUP), 0);
		// Keep: the remote copy stays 1 byte long, yet sky, which had no duplicate, is still
		// uploaded.
		duplicates(0);
		runStartedServices();
		assertEquals(1, remote.length());
		assertTrue(new File(cloud("Trip/Default"), sky.getName()).isFile());

		pick(folders(Settings.KEY_BACKUP), 0);
		// Replace: the remote copy now has the local sea's length.
		duplicates(1);
		runStartedServices();
		assertEquals(sea.length(), remote.length());
	}

	@Test
	public void restoreIntoAnEmptyApp() throws Exception {
		// Two remote albums. Beach holds a photo and a .vsectos file, and Park holds one photo.
		jpeg(cloud("Trip/Beach/sea.sectos"), Color.BLUE);
		write(cloud("Trip/Beach/clip.vsectos"), new byte[] { 1, 2, 3 });
		jpeg(cloud("Trip/Park/tree.sectos"), Color.GREEN);
		// The main screen is built before the restore so its grid can later show the restored
		// albums.
		ShadyPhotos main = Robolectric.buildActivity(ShadyPhotos.class).setup().get();
		link();
		pick(folders(Settings.KEY_RESTORE), 0);
		runStartedServices();

		// Restored files land under the save folder per album. A thumbnail is made for the .sectos
		// photo under Thumb/, and the Beach album gets both files, so its count is 2.
		String album = db.getSaveToFolder() + "Beach/";
		assertTrue(new File(album + "sea.sectos").isFile());
		assertTrue(new File(album + "clip.vsectos").isFile());
		assertTrue(new File(album + "Thumb/sea.Thumb").isFile());
		assertEquals(2, db.getArrAlbumView(db.getIdAlbumByName("Beach")).size());
		assertTrue(new File(db.getSaveToFolder() + "Park/Thumb/tree.Thumb").isFile());
		// Two grid entries, Beach and Park, since the app had no albums before.
		assertEquals(2, ((AdapterView<?>) main.findViewById(R.id.gridFolderPict)).getCount());
		// Restore reports start with 1 while backup is disabled and end with 2 once it is enabled
		// again.
		assertEquals("1:false", seen.get(0));
		assertEquals("2:true", seen.get(seen.size() - 1));
		assertEquals(settings.getString(R.string.restore_message), notification(1));
	}

	@Test
	public void restoreIntoAnAppWithAlbumsKeepsOrOverwrites() throws Exception {
		// The local sea is blue and the remote sea red, so the bytes show which copy survived.
		File sea = hidePhoto(db, "sea", Color.BLUE);
		byte[] mine = Files.readAllBytes(sea.toPath());
		File remote = jpeg(cloud("Trip/Default/sea.sectos"), Color.RED);
		jpeg(cloud("Trip/Default/sky.sectos"), Color.CYAN);
		link();
		pick(folders(Settings.KEY_RESTORE), 0);
		// Keep: the local sea is unchanged, sky is added beside it, and the Default album now has
		// 2 entries.
		duplicates(0);
		runStartedServices();
		assertArrayEquals(mine, Files.readAllBytes(sea.toPath()));
		assertTrue(new File(sea.getParent(), "sky.sectos").isFile());
		assertEquals(2, db.getArrAlbumView(db.getIdAlbumByName("Default")).size());
		assertEquals("2:true", seen.get(seen.size() - 1));

		pick(folders(Settings.KEY_RESTORE), 0);
		// Overwrite: the local sea now holds the remote bytes.
		duplicates(1);
		runStartedServices();
		assertArrayEquals(Files.readAllBytes(remote.toPath()), Files.readAllBytes(sea.toPath()));
	}

	@Test
	public void restoreFromAMissingFolderFails() throws Exception {
		// Trip exists when the list is built and is deleted before OK is pressed, so the restore
		// meets a missing folder: last status 3 and notification 4 with the failure text.
		cloud("Trip").mkdirs();
		link();
		Dialog list = folders(Settings.KEY_RESTORE);
		Fixtures.delete(cloud("Trip"));
		pick(list, 0);
		runStartedServices();
		assertEquals("3:true", seen.get(seen.size() - 1));
		assertEquals(settings.getString(R.string.restore_fail), notification(4));
	}

	@Test
	public void autoBackupUploadsACameraCapture() throws Exception {
		cloud("Trip").mkdirs();
		link();
		// Ticking auto backup opens the folder list. Row 0 is Trip, so the summary becomes the
		// auto-backup text followed by " Trip".
		tap(settings, Settings.KEY_AUTO_BACKUP);
		settle();
		pick(ShadowDialog.getLatestDialog(), 0);
		assertTrue(box(Settings.KEY_AUTO_BACKUP).isChecked());
		assertEquals(settings.getString(R.string.auto_backup_to) + " Trip",
				box(Settings.KEY_AUTO_BACKUP).getSummary());

		// The camera shortcut starts the camera for a result, with a content URI in
		// MediaStore.EXTRA_OUTPUT.
		ActivityController<CameraShortcut> shortcut = Robolectric.buildActivity(CameraShortcut.class).setup();
		Intent capture = shadowOf(shortcut.get()).getNextStartedActivityForResult().intent;
		// the camera writes through the content URI Android made of the capture's file
		try (OutputStream out = settings.getContentResolver()
				.openOutputStream((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Files.copy(jpeg(new File(settings.getCacheDir(), "shot.jpg"), Color.GREEN).toPath(), out);
		}
		// Camera.CurrentFile is read before the result is delivered, and the upload is compared
		// against it.
		File shot = Camera.CurrentFile;
		// A RESULT_OK capture sends the file to Trip, into the folder named after the private
		// camera album.
		shadowOf(shortcut.get()).receiveResult(capture, Activity.RESULT_OK, null);
		runStartedServices();
		assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(
				new File(cloud("Trip/" + settings.getString(R.string.album_private_camera)), shot.getName()).toPath()));

		// The first tap unticks auto backup; the second ticks it again and brings up the folder
		// list, and Cancel leaves it unticked with the setting off.
		tap(settings, Settings.KEY_AUTO_BACKUP);
		tap(settings, Settings.KEY_AUTO_BACKUP);
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		assertFalse(box(Settings.KEY_AUTO_BACKUP).isChecked());
		assertFalse(Config.getDropboxAutoBackup(settings));
	}

	@Test
	public void unlinkAsksFirst() {
		link();
		// Tapping the ticked Dropbox item asks for confirmation; the negative button leaves the
		// account and the tick in place.
		tap(settings, Settings.KEY_SYNC_DROP);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(box(Settings.KEY_SYNC_DROP).isChecked());
		assertNotNull(SyncDatabase.getInstance(settings).getUsername("DROPBOX"));

		tap(settings, Settings.KEY_SYNC_DROP);
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming removes the stored account, unticks Dropbox and auto backup, and disables
		// backup and restore.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(SyncDatabase.getInstance(settings).getUsername("DROPBOX"));
		assertFalse(box(Settings.KEY_SYNC_DROP).isChecked());
		assertFalse(enabled(Settings.KEY_BACKUP));
		assertFalse(enabled(Settings.KEY_RESTORE));
		assertFalse(box(Settings.KEY_AUTO_BACKUP).isChecked());
		assertFalse(Config.getLinkToDropbox(settings));
	}

	@Test
	public void withoutANetworkNothingStarts() {
		link();
		ConnectivityManager cm = (ConnectivityManager) settings
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network and no mobile or Wi-Fi info.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		for (String key : new String[] { Settings.KEY_BACKUP, Settings.KEY_RESTORE, Settings.KEY_AUTO_BACKUP }) {
			// folders() returns the newest dialog, here a progress dialog that never shows. Each
			// item only shows the no-connection toast and starts no service.
			Dialog progress = folders(key);
			assertFalse(progress.isShowing());
			assertEquals(settings.getString(R.string.not_connect_interner),
					ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		}
		// the ticked auto backup has no folder, so it is not saved
		assertFalse(Config.getDropboxAutoBackup(settings));
	}
}
