/*
 * Passes the UserData, a JSONObject listener and the error code unchanged to
 * UserDataJSONResponseHandler, which handles every response.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.json.JSONObject;

/**
 * Adds no behaviour to its parent handler; it only keeps its own reference to the UserData it was
 * built for.
 */
class UserDataGetUserAttributesResponseHandler extends UserDataJSONResponseHandler {

	 /**
	  * The same UserData the parent received, assigned once after super returns.
	  */
	 final UserData userData;
	
	UserDataGetUserAttributesResponseHandler(final UserData userData, 
			SocialResponseListener<JSONObject> listener, int errorCode) {
		super(userData, listener, errorCode);
		this.userData = userData;
	}
}
