/*
 * Reads and writes one boolean under a fixed key of the default SharedPreferences. setValue
 * commits synchronously, so a getValue right after it returns the new value.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One boolean value under a key of the default SharedPreferences.
 */
public class MCBooleanPreference {

	private final SharedPreferences mPreferences;
	private final String mKey;

	public MCBooleanPreference(Context context, String key) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
	}

	public boolean getValue(boolean defaultValue) {
		return mPreferences.getBoolean(mKey, defaultValue);
	}

	public void setValue(boolean value) {
		mPreferences.edit().putBoolean(mKey, value).commit();
	}
}
