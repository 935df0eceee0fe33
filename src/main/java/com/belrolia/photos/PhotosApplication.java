package com.belrolia.photos;

import android.app.Application;

import com.mivavan.service.cloud.SyncConst;

/**
 * Runs before every component of the process: loads the sync library's action strings.
 */
public class PhotosApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SyncConst.init(this);
	}
}
