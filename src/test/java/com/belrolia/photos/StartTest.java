/*
 * Checks that a first start of the main screen, on the device Fixtures.device prepares, starts the
 * help screen for a result, and that the help screen builds with its OK button.
 */
package com.belrolia.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrolia.photos.activity.HelpUsingActivity;
import com.belrolia.photos.activity.MainActivity;
import com.mivavan.service.cloud.SyncConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallOpensTheHelpScreen() throws Exception {
		Fixtures.device();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the Application loaded the sync library's actions
		assertNotNull(SyncConst.ACTION_REPORT);

		// The help screen was started for a result, so it is taken from the for-result queue; if
		// nothing was started that way, the test fails here.
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(HelpUsingActivity.class.getName(), next.getComponent().getClassName());
		HelpUsingActivity help = Robolectric.buildActivity(HelpUsingActivity.class, next).setup().get();
		assertNotNull(help.findViewById(R.id.btnOk_help));
	}
}
