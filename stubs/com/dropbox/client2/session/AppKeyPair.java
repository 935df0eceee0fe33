/*
 * Stand-in for the Dropbox SDK's AppKeyPair: the app's key and secret, kept by the session.
 */
package com.dropbox.client2.session;

/**
 * The app's key and secret.
 */
public class AppKeyPair {

	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
