/*
 * Checks the stored open code on an outgoing call. A call to any other number goes on unchanged
 * and starts nothing. Dialing the code cancels the call, leaving null result data, and starts
 * ShadyPhotos. dial() sends the call as an ordered broadcast and reads the final result data once
 * the main looper has delivered it.
 */
package com.belrolia.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belrolia.photos.activity.ShadyPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialCodeTest {

	@Test
	public void theStoredNumberOpensTheAppInsteadOfCalling() throws Exception {
		Fixtures.firstRun("1236");
		Application app = RuntimeEnvironment.getApplication();
		// First run started its own screens; clearing them means the checks below see only what
		// dialing started.
		shadowOf(app).clearNextStartedActivities();

		assertEquals("5551234", dial(app, "5551234"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// "***1234###" is the open code that first run stores, as FirstRunTest asserts.
		assertNull(dial(app, "***1234###"));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ShadyPhotos.class.getName(), open.getComponent().getClassName());
	}

	/** An outgoing call as Android broadcasts it; returns the number the call goes on with. */
	private static String dial(Context context, String number) {
		// A one-element array so the anonymous receiver can hand its value back.
		final String[] result = new String[1];
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// The final receiver runs after every other receiver, so it reads the result data as they
		// left it. The initial result data is the dialed number.
		context.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Ordered broadcasts are delivered on the main looper; without idling, result[0] would
		// still be null when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}
}
