// Stand-in for the Live SDK's LiveOperation: the JSON answer of one call on the local store.
package com.microsoft.live;

import org.json.JSONObject;

/**
 * One finished call; an answer holding "error" reports a failure of the service.
 */
public class LiveOperation {
	private final JSONObject mResult;

	LiveOperation(JSONObject result) {
		mResult = result;
	}

	public JSONObject getResult() {
		return mResult;
	}
}
