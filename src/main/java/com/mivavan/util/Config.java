/*
 * Lazily created singleton that reads and writes one boolean flag through MCBooleanPreference
 * under KEY_BEFORE_V2, defaulting to false.
 */
package com.mivavan.util;

import android.content.Context;

import com.mivavan.common.pref.MCBooleanPreference;

public class Config {

    public static final String KEY_BEFORE_V2 = "KEY_BEFORE_V2";

    private static Config instance;

    private final Context mContext;

    private Config(Context context) {

        mContext = context;
    }

    public static Config get(Context context) {

        // Not synchronized; the first caller's context is kept and contexts passed later are
        // ignored.
        if (instance == null) {
            instance = new Config(context);
        }

        return instance;
    }

    public boolean isBeforeVer2() {

        return new MCBooleanPreference(mContext, KEY_BEFORE_V2).getValue(false);
    }

    public void setBeforeVer2(boolean beforeVer2) {

        new MCBooleanPreference(mContext, KEY_BEFORE_V2).setValue(beforeVer2);
    }

}
