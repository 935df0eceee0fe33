/*
 * Holds the Live Connect sign-in state for one account and provides the LiveConnectClient used for
 * API calls. It signs in one of two ways. initSyncronyous restores a session by blocking on the
 * stored refresh token. loginAsync runs the interactive login from an Activity and reports the
 * outcome through a callback. Both ways use listeners that write the same fields: the session, the
 * client, the connected flag and the refresh token. The getters therefore only return useful
 * values after one of these listeners has run.
 */
package com.mivavan.service.cloud.skydrive;

import android.app.Activity;
import android.content.Context;

import com.mivavan.service.cloud.util.TaskCallBack;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

import java.io.IOException;
import java.util.Arrays;

public class SkyDriveAuthenHelper {
	private LiveConnectClient mConnectClient;
	private LiveAuthClient mAuthClient;
	private LiveConnectSession mSession;
	private LiveAuthException mAuthenEx;
	private boolean isConnected = false;
	private String mUserId = null;
	private String mRefreshToken = null;

	private Context mContext;

	public SkyDriveAuthenHelper(Context context, String userId,
			String refreshToken) {
		mContext = context;
		mUserId = userId;
		mRefreshToken = refreshToken;
	}

	/**
	 * Rethrows a stored LiveAuthException as a plain IOException that carries only its message.
	 */
	private void tryThrowException() throws IOException {
		// Authentication exception
		if (mAuthenEx != null) {
			throw new IOException(mAuthenEx.getMessage());
		}
	}

	public void initSyncronyous() throws IOException {
		// Once an auth error has been stored, every later call throws here, because only the sync
		// completion callback clears it.
		tryThrowException();
		if (!isConnected) {
			// With no context this returns without connecting and without throwing.
			if (mContext == null)
				return;
			mAuthClient = new LiveAuthClient(mContext,
					SkyDriveConnection.CLIENT_ID);
			try {
				// Blocks until one of the listener methods below has run, passing the stored
				// refresh token so the session can be restored.
				mAuthClient.initializeSync(Arrays
						.asList(SkyDriveConnection.SCOPES),
						new LiveAuthListener() {
							@Override
							public void onAuthError(LiveAuthException ex,
									Object userState) {
								mAuthenEx = ex;
								isConnected = false;
								// Drops the refresh token so that getRefreshToken does not return
								// a token that has just failed.
								mRefreshToken = null;
							}

							@Override
							public void onAuthComplete(LiveStatus status,
									LiveConnectSession session, Object userState) {
								mAuthenEx = null;
								mSession = session;
								mConnectClient = new LiveConnectClient(session);
								isConnected = status == LiveStatus.CONNECTED;
							}
						}, mRefreshToken);
			} catch (LiveAuthException e) {
				mAuthenEx = e;
				isConnected = false;
			}
		}
		// A second check is needed because the error may only have been stored during the call
		// above, either by the listener or by the catch block.
		tryThrowException();
		// This also covers a completed login whose status is not CONNECTED.
		if (!isConnected)
			throw new IOException("Authentication failed");
	}

	/**
	 * Replaces any earlier auth client; the Activity is needed to host the login UI.
	 */
	public void loginAsync(Activity context,
			final TaskCallBack.SimpleTaskCallback<Boolean> callback) {
		mAuthClient = new LiveAuthClient(context, SkyDriveConnection.CLIENT_ID);
		mAuthClient.login(context, Arrays.asList(SkyDriveConnection.SCOPES),
				genListener(callback));
	}

	private LiveAuthListener genListener(
			final TaskCallBack.SimpleTaskCallback<Boolean> callback) {
		return new LiveAuthListener() {

			@Override
			public void onAuthError(LiveAuthException exception, Object userState) {
				isConnected = false;
				callback.onFail(exception);
				mRefreshToken = null;
			}

			@Override
			public void onAuthComplete(LiveStatus status,
					LiveConnectSession session, Object userState) {
				mSession = session;
				mConnectClient = new LiveConnectClient(session);
				isConnected = status == LiveStatus.CONNECTED;
				// Keeps the session's refresh token so the caller can persist it for later
				// initSyncronyous use.
				mRefreshToken = session.getRefreshToken();
				// A completion that is not CONNECTED reaches onSuccess with false, not onFail.
				callback.onSuccess(isConnected);
			}
		};
	}

	public LiveAuthClient getAuthClient() {
		return mAuthClient;
	}

	public LiveConnectClient getConnectClient() {
		return mConnectClient;
	}

	public LiveConnectSession getSession() {
		return mSession;
	}

	public void setUserId(String uid) {
		mUserId = uid;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public boolean isConnected() {
		return isConnected;
	}
}
