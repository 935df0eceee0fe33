/*
 * Checks, under Robolectric, the activity that the manifest registers for managing space. It
 * starts with its progress bar shown and its message hidden. After the paused main looper
 * advances, it swaps the two, and later it finishes.
 */
package com.belrolia.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceTest {

	/** The screen the system's "Manage space" button opens: a spinner, a message, then gone. */
	@Test
	public void showsItsSpinnerThenItsMessageThenCloses() throws Exception {
		// The class is read from the application info instead of being named here, so the test
		// follows whatever activity the manifest sets as manageSpaceActivityName.
		String name = RuntimeEnvironment.getApplication().getApplicationInfo().manageSpaceActivityName;
		Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				new Intent()).setup().get();
		View spinner = screen.findViewById(R.id.progressBar1), message = screen.findViewById(R.id.text_message);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(View.GONE, message.getVisibility());
		// Advancing the paused main looper by 1.3 s runs only the delayed posts due by then. The
		// spinner-to-message swap must fall inside that window, but the finish must not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertFalse(screen.isFinishing());
		// A further 0.9 s, 2.2 s in all since setup, must reach the delayed finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertTrue(screen.isFinishing());
	}
}
