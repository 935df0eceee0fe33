/*
 * Stand-in for the Dropbox SDK's DropboxServerException: the answer of the local storage
 * "server" with its HTTP-like status in error (404 for a missing path, and so on).
 */
package com.dropbox.client2.exception;

/**
 * A refused request; error holds the status code.
 */
public class DropboxServerException extends DropboxException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only codes used here; the SDK defines more.
	 */
	public static final int _304_NOT_MODIFIED = 304;
	public static final int _400_BAD_REQUEST = 400;
	public static final int _403_FORBIDDEN = 403;
	public static final int _404_NOT_FOUND = 404;
	public static final int _406_NOT_ACCEPTABLE = 406;

	public int error;

	public DropboxServerException(int error, String reason) {
		super(error + " " + reason);
		this.error = error;
	}
}
