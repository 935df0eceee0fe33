/*
 * Shows a dialog titled with the app name. Its body is a padded line with the installed version
 * name, optionally followed by an ad banner stretched to the dialog's width. The single button
 * only closes the dialog.
 */
package com.mivavan.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrolia.photos.R;

import stub.ads.AdBanner;

/**
 * The "about" dialog: the app's name and version, with an ad banner in the free build.
 */
public class About {

	public static void show(Activity activity, boolean withAd) {
		String version = "";
		// When the package is not found, or has no version name, the empty string goes into the
		// about_version text instead.
		try {
			version = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (version == null) {
			version = "";
		}

		// 16 density-independent pixels turned into pixels: at density 2 that is 32 px on each
		// side.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(activity);
		text.setText(activity.getString(R.string.about_version, version));
		text.setPadding(pad, pad, pad, pad);
		layout.addView(text);
		if (withAd) {
			layout.addView(new AdBanner(activity), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
