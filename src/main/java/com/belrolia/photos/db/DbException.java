package com.belrolia.photos.db;

/**
 * Thrown when the app's database cannot be opened or used; wraps the cause.
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is no message of its own: Throwable takes the detail message from the cause.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
