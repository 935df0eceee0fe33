package com.belrolia.photos.utils;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The storages the app can keep albums on: "sdCard" is the primary storage and "externalSdCard"
 * a removable card when one is mounted, both taken from the mounts StorageInfo reads.
 */
public class ExternalStorage {

	private static final String SD_CARD = "sdCard";
	private static final String EXTERNAL_SD_CARD = "externalSdCard";

	public static boolean isAvailable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount counts as available but not as writable.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * The primary storage under SD_CARD; the first readable external mount other than the
	 * primary one under EXTERNAL_SD_CARD, which is left out when there is none.
	 */
	public static Map<String, File> getAllStorageLocations() {
		Map<String, File> map = new HashMap<String, File>();
		File primary = Environment.getExternalStorageDirectory();
		// The primary entry is always put, whether or not it is mounted.
		map.put(SD_CARD, primary);

		for (StorageInfo info : StorageInfo.STORAGES) {
			if (info.type == StorageInfo.STORAGETYPE.EXTERNAL
					&& !new File(info.path).equals(primary) && info.isValid()) {
				map.put(EXTERNAL_SD_CARD, new File(info.path));
				// Only the first matching mount is kept.
				break;
			}
		}
		return map;
	}
}
