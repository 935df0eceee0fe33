/*
 * Stand-in for the Dropbox SDK's DropboxException: the base of every error a call on the
 * local Dropbox stand-in can raise (a local I/O failure is wrapped in one).
 */
package com.dropbox.client2.exception;

/**
 * Base of the stand-in's Dropbox errors.
 */
public class DropboxException extends Exception {

	private static final long serialVersionUID = 1L;

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
