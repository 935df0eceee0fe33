/*
 * Stand-in for the app store's billing service: a plain in-memory store that answers every
 * purchase unpaid. Only a test's own call to setPurchasedForTest can mark an item owned.
 */
package stub.billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Billing stand-in: owns nothing unless a test says otherwise.
 */
public class Store {

	public static final String ITEM_PREMIUM = "premium";

	/** Items a test has marked owned; static memory only, never read from settings or files. */
	private static final Set<String> sOwned = new HashSet<String>();

	public static synchronized boolean isPurchased(String item) {
		return sOwned.contains(item);
	}

	/**
	 * Asks the store for the item; the stand-in store answers unpaid, so nothing becomes owned.
	 *
	 * @return false: the purchase did not complete
	 */
	public static boolean purchase(Activity activity, String item) {
		return false;
	}

	/**
	 * For tests only: a test's own call marks the item owned or not. The app never calls it.
	 */
	public static synchronized void setPurchasedForTest(String item, boolean owned) {
		if (owned) {
			sOwned.add(item);
		} else {
			sOwned.remove(item);
		}
	}
}
