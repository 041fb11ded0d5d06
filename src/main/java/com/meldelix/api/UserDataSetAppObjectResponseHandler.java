/*
 * Hands the UserData, a JSONArray SocialResponseListener and an error code to
 * UserDataJSONArrayResponseHandler, which does all the response work, then stores the same
 * UserData in its own package-visible final field.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.json.JSONArray;

/**
 * Adds no behaviour to its parent array handler; it only keeps its own reference to the UserData
 * it was built for.
 */
class UserDataSetAppObjectResponseHandler extends
		UserDataJSONArrayResponseHandler {

	 final UserData userData;
	 
	UserDataSetAppObjectResponseHandler(final UserData userData, 
			SocialResponseListener<JSONArray> listener, int errorCode) {
		super(userData, listener, errorCode);
		this.userData = userData;
	}

}
