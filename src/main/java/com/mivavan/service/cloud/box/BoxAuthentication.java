package com.mivavan.service.cloud.box;

import com.mivavan.service.cloud.AuthenHolder;

/**
 * Stores the Box access token in authen1 of the shared holder.
 */
public final class BoxAuthentication extends AuthenHolder {
	
	@Override
	public String getServiceName() {
		return "BOX";
	}

	public String getAccessToken(){
		return authen1;
	}

	public BoxAuthentication(String userID, String userNameID, String accessTokenValuw){
		userId = userID;
		userName = userNameID;
		authen1 = accessTokenValuw;
	}
}
