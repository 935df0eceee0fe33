/*
 * Checked IOException subtype for network failures, created with or without a detail message.
 */
package com.mivavan.service.cloud.exception;

import java.io.IOException;

public class NetworkError extends IOException {

	private static final long serialVersionUID = 1L;
	
	public NetworkError(String detailMessage) {
		super(detailMessage);
	}
	public NetworkError() {
	}
}
