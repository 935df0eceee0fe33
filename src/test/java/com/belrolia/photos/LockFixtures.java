package com.belrolia.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.MenuItem;

import com.belrolia.photos.activity.PassWordClassic;
import com.belrolia.photos.activity.Settings;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Fixtures of the lock jobs: the PIN, menus, dialogs and background tasks. */
public class LockFixtures {

	/** Switches the lock to a PIN in Settings, entering it twice on the PIN screen. */
	public static void usePin(String pin) {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		ListPreference type = (ListPreference) settings.findPreference(Settings.KEY_UNLOCK_TYPE);
		// Calls the listener directly, as choosing PIN in the list would, and that starts
		// PassWordClassic.
		type.getOnPreferenceChangeListener().onPreferenceChange(type, Settings.PIN);
		PassWordClassic screen = Fixtures.follow(settings, PassWordClassic.class);
		Fixtures.pin(screen, pin);
		// Entered twice, once to enter and once to confirm.
		Fixtures.pin(screen, pin);
		Fixtures.returnResult(settings, screen);
	}

	/** Picks the options-menu item with this title, as the action bar does. */
	public static void menu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		// The activity fills a fresh menu itself. Titles must match exactly.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogMessage() {
		// Null while no dialog exists, so idleUntil can poll before one appears.
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** Runs the main looper until done holds: AsyncTasks work on real background threads. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// Gives up after 20 seconds. The 10 ms sleep gives the background threads time between
		// looper runs.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
