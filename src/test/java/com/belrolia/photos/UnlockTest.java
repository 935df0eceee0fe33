/*
 * Checks the lock screens that the main screen starts. A wrong pattern or PIN keeps the lock open,
 * and back sends the user home. The right one finishes the lock, and returning to the main screen
 * asks nothing more, but a later pause and resume asks again. Before each test, setUp runs
 * Fixtures.firstRun with "1236", the pattern the first test draws to unlock.
 */
package com.belrolia.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belrolia.photos.activity.MainActivity;
import com.belrolia.photos.activity.PassWordClassic;
import com.belrolia.photos.activity.PatternUnlocker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.firstRun("1236");
	}

	@Test
	public void patternIsAskedOnStartAndAfterAPause() {
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		Activity lock = Fixtures.follow(start.get(), PatternUnlocker.class);
		// The lock now covers the main screen, so the main screen is paused before the lock takes
		// any input.
		start.pause();
		Fixtures.draw(lock, "1478");
		assertFalse(lock.isFinishing());
		assertHomeOnBack(lock);
		Fixtures.draw(lock, "1236");
		assertTrue(lock.isFinishing());
		// The main screen learns of the unlock only through this result; the resume that follows
		// must start no new lock.
		Fixtures.returnResult(start.get(), lock);
		start.resume();
		assertNull(shadowOf(start.get()).getNextStartedActivity());
		// A later pause and resume, like leaving the app and coming back, must ask again.
		start.pause().resume();
		Fixtures.follow(start.get(), PatternUnlocker.class);
	}

	@Test
	public void pinIsFourDigitsAndAskedOnStart() {
		LockFixtures.usePin("2580");
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		PassWordClassic lock = Fixtures.follow(start.get(), PassWordClassic.class);
		start.pause();
		TextView message = (TextView) lock.findViewById(R.id.textPassMessage);
		// Three digits get the length message and "1111" gets the wrong-PIN message, so a short
		// entry is told apart from a wrong one.
		Fixtures.pin(lock, "258");
		assertEquals(lock.getString(R.string.locks_pin_not_four_digits), message.getText().toString());
		Fixtures.pin(lock, "1111");
		assertEquals(lock.getString(R.string.locks_pin_wrong), message.getText().toString());
		assertFalse(lock.isFinishing());
		assertHomeOnBack(lock);
		Fixtures.pin(lock, "2580");
		assertTrue(lock.isFinishing());
		Fixtures.returnResult(start.get(), lock);
		start.resume();
		assertNull(shadowOf(start.get()).getNextStartedActivity());
		start.pause().resume();
		Fixtures.follow(start.get(), PassWordClassic.class);
	}

	private static void assertHomeOnBack(Activity lock) {
		// Back must start the home screen and leave the lock running, so the lock cannot be
		// dismissed without unlocking.
		lock.onBackPressed();
		Intent home = shadowOf(lock).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(lock.isFinishing());
	}
}
