package com.belrolia.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrolia.photos.activity.HelpUsingActivity;
import com.belrolia.photos.db.DbHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stub.media.MediaStoreProvider;

/**
 * Shared set-up of the tests: the device, screens handing results to each other as Android
 * does, and a finished first run.
 */
public class Fixtures {

	/** External storage mounted and the MediaStore stand-in registered. */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Starts the screen that from last started, with its intent. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).peekNextStartedActivity();
		if (next == null || next.getComponent() == null
				|| !next.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getName() + ", started " + next);
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Hands the finished child's result to the screen that started it. */
	public static void returnResult(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Taps the cells of a pattern (digits 1-9) on the lock-pattern screen and confirms. */
	public static void draw(Activity lock, String plain) {
		for (char c : plain.toCharArray())
			button(lock.getWindow().getDecorView(), String.valueOf(c)).performClick();
		Button confirm = button(lock.getWindow().getDecorView(), "Continue");
		(confirm != null ? confirm : button(lock.getWindow().getDecorView(), "Confirm")).performClick();
	}

	/** The first run as a user does it: OK on the help screen, the pattern twice, Skip the e-mail. */
	public static DbHelper firstRun(String plain) throws Exception {
		device();
		HelpUsingActivity help = Robolectric.buildActivity(HelpUsingActivity.class).setup().get();
		help.findViewById(R.id.btnOk_help).performClick();
		Activity lock = follow(help, com.belrolia.photos.activity.PatternUnlocker.class);
		draw(lock, plain);
		draw(lock, plain);
		returnResult(help, lock);
		Activity email = follow(help, com.belrolia.photos.activity.EnterEmailActivity.class);
		email.findViewById(R.id.btnSkip).performClick();
		returnResult(help, email);
		return DbHelper.getInstance(help);
	}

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
