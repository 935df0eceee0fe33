package com.belrolia.photos;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Starts services by implicit intent as Android does for an app that targets an SDK before
 * Lollipop (this one targets 17): Robolectric refuses them whatever the target.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// Robolectric rejects implicit service intents whatever the target. The app's target SDK,
		// read from the manifest, decides instead: at Lollipop (21) or above the strict check
		// applies, and below it any intent passes.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
				>= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
