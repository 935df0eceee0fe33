/*
 * Holds a Box account's user id, user name and access token, keeping the token in the inherited
 * authen1 field under the service name "BOX".
 */
package com.mivavan.service.cloud.box;

import com.mivavan.service.cloud.AuthenHolder;

public final class BoxAuthentication extends AuthenHolder {
	
	@Override
	public String getServiceName() {
		return "BOX";
	}

	public String getAccessToken(){
		return authen1;
	}

	public BoxAuthentication(String userId, String userName, String accessToken){
		this.userId = userId;
		this.userName = userName;
		authen1 = accessToken;
	}
}
