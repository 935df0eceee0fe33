package com.belrolia.photos.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import stub.ads.AdBanner;
import stub.billing.Store;

/**
 * The free build shows an ad banner until the premium item is bought from the store.
 */
public class Ad {

	public static boolean hasAd(Context context) {
		// The context is not used; only the purchase state of the premium item decides.
		return !Store.isPurchased(Store.ITEM_PREMIUM);
	}

	/**
	 * Puts an ad banner under the activity's content (call it right after setContentView): the
	 * content view and the banner are stacked in a vertical layout, the content taking the rest.
	 */
	public static void setupAd(Activity activity) {
		if (!hasAd(activity)) {
			return;
		}
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		// Before setContentView there is nothing to wrap, so no banner is added.
		if (root == null || root.getChildCount() == 0) {
			return;
		}
		View content = root.getChildAt(0);
		// A view can have only one parent, so it is detached before it goes into the column.
		root.removeView(content);

		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 gives the content whatever height the banner leaves.
		column.addView(content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		column.addView(new AdBanner(activity), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(column, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
