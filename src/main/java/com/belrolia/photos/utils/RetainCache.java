package com.belrolia.photos.utils;

/**
 * Holds one thumbnail Cache for the whole process, so the adapters of every screen share it.
 */
public class RetainCache {

	private static RetainCache sInstance;

	/**
	 * Null until a caller stores a Cache; nothing here creates one.
	 */
	public Cache mRetainedCache;

	public static synchronized RetainCache getOrCreateRetainableCache() {
		if (sInstance == null) {
			sInstance = new RetainCache();
		}
		return sInstance;
	}
}
