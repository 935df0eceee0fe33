/*
 * Walks a first launch as a user does it. MainActivity opens the help screen, whose OK opens the
 * pattern screen. The pattern is drawn twice, the first drawing leaving the screen open, and the
 * result goes back to help. The test then checks the defaults stored in DbHelper and Config and
 * the e-mail screen's checks, then returns to MainActivity, which starts nothing and shows its
 * empty view under the private-photos title.
 */
package com.belrolia.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belrolia.photos.activity.EnterEmailActivity;
import com.belrolia.photos.activity.HelpUsingActivity;
import com.belrolia.photos.activity.MainActivity;
import com.belrolia.photos.activity.PatternUnlocker;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void firstRunStoresThePatternTheDefaultsAndTheEmail() throws Exception {
		// A fresh install, so MainActivity sees no earlier first run.
		Fixtures.device();
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = start.get();
		HelpUsingActivity help = Fixtures.follow(main, HelpUsingActivity.class);
		// Main is paused while the help screen covers it and resumed only after all results are
		// back.
		start.pause();
		help.findViewById(R.id.btnOk_help).performClick();
		Activity lock = Fixtures.follow(help, PatternUnlocker.class);
		Fixtures.draw(lock, "1236");
		// The first drawing keeps the screen open for the confirming second drawing.
		assertFalse(lock.isFinishing());
		Fixtures.draw(lock, "1236");
		Fixtures.returnResult(help, lock);

		DbHelper db = DbHelper.getInstance(main);
		// The plain pattern is kept for recovery. The stored pattern is 40 characters long and is
		// identical in the database and the preferences.
		assertEquals("1236", Config.getPatternRecoveryString(main));
		assertEquals(db.getPassWordPattern(), Config.getPreferenceString(main, Config.KEY_VALUES_PASSWORD));
		assertEquals(40, db.getPassWordPattern().length());
		// No PIN has been set yet.
		assertEquals("_NONE_", db.getPassWordClassic());
		assertEquals(1, db.getHelpActivity());
		assertEquals("Pattern", db.getTypePassWord());
		assertEquals(0, db.getViewStyle());
		// The default open code that DialCodeTest dials.
		assertEquals("***1234###", db.getCallNumberOpen());
		assertEquals(main.getString(R.string.private_photos), db.getDefaultTab());
		assertEquals(4, db.getSpeedSlideShow());
		assertEquals(1, db.getBackToAlbum());
		assertFalse(db.getInvisiblePattern());
		assertNull(db.getEmail());
		assertEquals("internal", db.getStorage());
		assertEquals(Config.PATH_SDCARD + Config.PATH_OUT_SDCARD, db.getSaveToFolder());
		assertFalse(Config.getDropboxAutoBackup(main));
		assertFalse(Config.getLinkToDropbox(main));
		assertTrue(Config.getPreferenceBoolean(main, Config.KEY_FIRST_OPEN_APP));

		// After the pattern, the help screen goes on to the e-mail screen.
		EnterEmailActivity email = Fixtures.follow(help, EnterEmailActivity.class);
		EditText field = (EditText) email.findViewById(R.id.etextEmail);
		// An empty field gives one toast and text without "@" another; only a valid address
		// finishes the screen and stores it.
		email.findViewById(R.id.btnConitnue).performClick();
		assertEquals(main.getString(R.string.please_enter_an_email), ShadowToast.getTextOfLatestToast());
		field.setText("me.example.com");
		email.findViewById(R.id.btnConitnue).performClick();
		assertEquals(main.getString(R.string.wrong_email), ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing());
		field.setText("me@example.com");
		email.findViewById(R.id.btnConitnue).performClick();
		assertTrue(email.isFinishing());
		assertEquals("me@example.com", db.getEmail());

		Fixtures.returnResult(help, email);
		assertTrue(help.isFinishing());
		Fixtures.returnResult(main, help);
		start.resume();
		// Once first run is done, resuming main starts no further screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		View empty = main.findViewById(R.id.emptyView_public);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(main.getString(R.string.private_photos), main.getSupportActionBar().getTitle());
	}
}
