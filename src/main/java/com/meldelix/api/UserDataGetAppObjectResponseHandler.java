/*
 * Passes the UserData, a Boolean listener and the error code unchanged to
 * UserDataBooleanResponseHandler, which handles every response.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

/**
 * Adds no behaviour to its parent Boolean handler; it only keeps its own UserData reference.
 */
class UserDataGetAppObjectResponseHandler extends
		UserDataBooleanResponseHandler {

	 /**
	  * Final and set once, after the parent constructor has run.
	  */
	 final UserData userData;
	 
	UserDataGetAppObjectResponseHandler(final UserData userData, 
			SocialResponseListener<Boolean> listener, int errorCode) {
		super(userData, listener, errorCode);
		this.userData = userData;
	}

}
