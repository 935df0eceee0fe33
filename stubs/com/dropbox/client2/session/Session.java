/*
 * Stand-in for the Dropbox SDK's Session: keeps the app key, the access type (which root of
 * the local storage the calls see) and the access token pair; linked while it has a pair.
 */
package com.dropbox.client2.session;

/**
 * A session with the local Dropbox stand-in.
 */
public abstract class Session {

	/** Each type is its own root folder of the local storage. */
	public enum AccessType {
		DROPBOX, APP_FOLDER
	}

	private final AppKeyPair mAppKeyPair;
	private final AccessType mAccessType;
	private AccessTokenPair mAccessTokenPair;

	protected Session(AppKeyPair appKeyPair, AccessType type,
			AccessTokenPair accessTokenPair) {
		mAppKeyPair = appKeyPair;
		mAccessType = type;
		mAccessTokenPair = accessTokenPair;
	}

	public AppKeyPair getAppKeyPair() {
		return mAppKeyPair;
	}

	public AccessType getAccessType() {
		return mAccessType;
	}

	public AccessTokenPair getAccessTokenPair() {
		return mAccessTokenPair;
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		mAccessTokenPair = accessTokenPair;
	}

	public boolean isLinked() {
		return mAccessTokenPair != null;
	}

	public void unlink() {
		mAccessTokenPair = null;
	}
}
