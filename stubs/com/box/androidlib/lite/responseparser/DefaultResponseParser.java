// Stand-in for the Box lite library's DefaultResponseParser: here it only holds the status string
// of an answer from the local store (see LocalBox), the base of the other parsers.
package com.box.androidlib.lite.responseparser;

/**
 * The status of one Box answer.
 */
public class DefaultResponseParser {
	private final String mStatus;

	public DefaultResponseParser(String status) {
		mStatus = status;
	}

	public String getStatus() {
		return mStatus;
	}
}
