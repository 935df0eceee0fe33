/*
 * Guards resource ids that are written as fixed numbers instead of being generated. Each entry of
 * the sync library's R class must equal the id that the app's resource table gives the same
 * type/name. Two numbers kept as text in PhotosView must resolve to drawable resources.
 */
package com.belrolia.photos;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sync library's hand-written R and the numbers in PhotosView name the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

	@Test
	public void pinnedNamesResolveToTheirIds() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Each row pairs a type/name with the library's id as a decimal string, so one loop can
		// compare them all. Another pinned resource only needs another row here.
		String[][] pinned = {
				{ "layout/box_authentication", "" + com.mivavan.service.cloud.R.layout.box_authentication },
				{ "id/loginWebView", "" + com.mivavan.service.cloud.R.id.loginWebView },
				{ "array/supported_filetype", "" + com.mivavan.service.cloud.R.array.supported_filetype },
				{ "bool/dropbox_app_folder", "" + com.mivavan.service.cloud.R.bool.dropbox_app_folder },
				{ "string/action_sync_start", "" + com.mivavan.service.cloud.R.string.action_sync_start },
				{ "string/action_sync_cancel", "" + com.mivavan.service.cloud.R.string.action_sync_cancel },
				{ "string/action_sync_skip", "" + com.mivavan.service.cloud.R.string.action_sync_skip },
				{ "string/action_sync_report", "" + com.mivavan.service.cloud.R.string.action_sync_report },
				{ "string/action_sync_retry", "" + com.mivavan.service.cloud.R.string.action_sync_retry },
				{ "string/action_sync_first_report", "" + com.mivavan.service.cloud.R.string.action_sync_first_report },
				{ "string/default_dir", "" + com.mivavan.service.cloud.R.string.default_dir },
				{ "string/dropbox_app_key", "" + com.mivavan.service.cloud.R.string.dropbox_app_key },
				{ "string/dropbox_app_secret", "" + com.mivavan.service.cloud.R.string.dropbox_app_secret } };
		for (String[] p : pinned) {
			// With a null default type, getIdentifier takes the type from the "type/name" form and
			// looks it up in this package. It returns 0 for an unknown name, and the assertion
			// then fails with that name as its message.
			assertEquals(p[0], Integer.parseInt(p[1]), res.getIdentifier(p[0], null, "com.belrolia.photos"));
		}
		// "drawable://2130837740" and "drawable://2130837709" in PhotosView
		assertEquals("drawable", res.getResourceTypeName(2130837740));
		// getResourceTypeName throws Resources.NotFoundException for an id missing from the table,
		// so a stale number fails here before its type is compared.
		assertEquals("drawable", res.getResourceTypeName(2130837709));
	}
}
