/*
 * Stand-in for the Dropbox SDK's DropboxUnlinkedException: thrown by the local Dropbox
 * stand-in when a call is made on a session that holds no access token pair.
 */
package com.dropbox.client2.exception;

/**
 * The session is not linked to an account.
 */
public class DropboxUnlinkedException extends DropboxException {

	private static final long serialVersionUID = 1L;

	public DropboxUnlinkedException() {
		super("Session is not linked to a Dropbox account");
	}
}
