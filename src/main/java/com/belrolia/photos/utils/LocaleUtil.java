package com.belrolia.photos.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's locale to a context's resources. No setting stores another language, so the
 * app's locale is the device default.
 */
public class LocaleUtil {

	public static Locale locale(Context context) {
		// The context is not used.
		return Locale.getDefault();
	}

	public static void setLocale(Context context) {
		Locale locale = locale(context);
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		// This changes the resources' own Configuration object, then updateConfiguration applies
		// it.
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
