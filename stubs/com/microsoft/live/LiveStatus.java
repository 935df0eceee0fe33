// Stand-in for the Live SDK's LiveStatus: the state a sign-in ends in.
package com.microsoft.live;

/**
 * Sign-in state.
 */
public enum LiveStatus {
	UNKNOWN, CONNECTED, NOT_CONNECTED
}
