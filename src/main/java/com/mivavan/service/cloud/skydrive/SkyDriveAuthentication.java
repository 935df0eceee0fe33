/*
 * Account record for SkyDrive: it stores the user id, display name and refresh token in the
 * inherited AuthenHolder fields, keeping the token in authen1.
 */
package com.mivavan.service.cloud.skydrive;

import com.mivavan.service.cloud.AuthenHolder;

public final class SkyDriveAuthentication extends AuthenHolder {

	public SkyDriveAuthentication(String userId, String userName, String refreshToken) {
		this.userId = userId;
		this.userName = userName;
		this.authen1 = refreshToken;
	}
	
	public String getRefreshToken() {
		return authen1;
	}

	@Override
	public String getServiceName() {
		return "SKYDRIVE";
	}

}
