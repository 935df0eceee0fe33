/*
 * Stand-in for the Dropbox SDK's AccessTokenPair: the key and secret a sign-in hands back;
 * a session holding one is linked.
 */
package com.dropbox.client2.session;

/**
 * The account's access key and secret.
 */
public class AccessTokenPair {

	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
