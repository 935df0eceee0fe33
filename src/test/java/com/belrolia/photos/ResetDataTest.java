/*
 * Exercises the data reset reached from either lock screen. setUp lays out one private album on
 * storage and in the database after a first run with a pattern. The first test confirms a reset
 * from the pattern screen and checks that files, rows and the help flag are cleared and that the
 * app restarts into its first run. The second cancels from the PIN screen and checks that nothing
 * changed.
 */
package com.belrolia.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.belrolia.photos.activity.HelpUsingActivity;
import com.belrolia.photos.activity.MainActivity;
import com.belrolia.photos.activity.PassWordClassic;
import com.belrolia.photos.activity.PatternUnlocker;
import com.belrolia.photos.activity.ResetDataActivity;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Config;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetDataTest {

	private DbHelper db;
	private File album, photo, thumb;

	/** A private album as the app lays it out: the file, its thumbnail, .nomedia and the rows. */
	@Before
	public void setUp() throws Exception {
		db = Fixtures.firstRun("1236");
		// Album paths are stored relative to Config.PATH_SDCARD, so the same string serves as the
		// database path and, prefixed, as the directory.
		String path = Config.PATH_OUT_SDCARD + "Trip/";
		album = new File(Config.PATH_SDCARD + path);
		photo = new File(album, "beach.sectos");
		thumb = new File(album, "Thumb/beach.Thumb");
		thumb.getParentFile().mkdirs();
		for (File f : new File[] { photo, thumb, new File(album, ".nomedia") })
			f.createNewFile();
		long id = db.addNewAlbum("Trip", path, 0);
		// The photo row names the album path, the file name and the .sectos extension of the file
		// created above. It is tied to the album through the id that addNewAlbum returned.
		db.AddPhotosToPrivateAlbum("/DCIM/beach.jpg", path, "beach", ".sectos", (int) id);
	}

	@Test
	public void resetFromThePatternScreenWipesAndRestartsIntoTheFirstRun() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PatternUnlocker lock = Fixtures.follow(main, PatternUnlocker.class);
		LockFixtures.menu(lock, lock.getString(R.string.locks_reset_data));
		final ResetDataActivity reset = Fixtures.follow(lock, ResetDataActivity.class);
		reset.findViewById(R.id.btnConitnue).performClick();
		// Continue only opens a confirmation dialog, and its positive button is what starts the
		// wipe.
		LockFixtures.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting until the reset screen is finishing keeps the checks on disk and database from
		// running before the wipe is done.
		LockFixtures.idleUntil(reset::isFinishing);
		// The result has to be handed back by hand so that the lock screen reacts to the reset,
		// finishing and starting the main screen again.
		Fixtures.returnResult(lock, reset);

		assertFalse(photo.exists());
		assertFalse(thumb.exists());
		// The album directory itself must be gone, not only the files inside it.
		assertFalse(album.exists());
		assertEquals(0, db.getArrAlbum().size());
		// The help flag is expected back at 0, and the restarted main screen is then expected to
		// open HelpUsingActivity, as the last line checks.
		assertEquals(0, db.getHelpActivity());
		assertTrue(lock.isFinishing());
		MainActivity restarted = Fixtures.follow(lock, MainActivity.class);
		Fixtures.follow(restarted, HelpUsingActivity.class);
	}

	@Test
	public void cancelOnThePinScreenLeavesEverything() {
		// Stores a PIN as the unlock type before MainActivity starts, so it asks for
		// PassWordClassic instead of the pattern screen.
		LockFixtures.usePin("2580");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PassWordClassic lock = Fixtures.follow(main, PassWordClassic.class);
		lock.findViewById(R.id.btnPassReset).performClick();
		Activity reset = Fixtures.follow(lock, ResetDataActivity.class);
		reset.findViewById(R.id.btnCancel).performClick();
		Fixtures.returnResult(lock, reset);

		assertTrue(photo.exists() && thumb.exists());
		assertEquals(1, db.getArrAlbum().size());
		assertEquals("2580", db.getPassWordClassic());
		// After a cancel, the lock screen stays open so the user can still unlock.
		assertFalse(lock.isFinishing());
	}
}
