/*
 * Passes the UserData, an Integer listener and the error code unchanged to
 * UserDataIntegerResponseHandler, which handles every response.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

/**
 * Adds no behaviour to its parent Integer handler; it only keeps its own UserData reference.
 */
class UserDataGetLevelResponseHandler extends
		UserDataIntegerResponseHandler {

	 /**
	  * The same UserData the parent received, assigned once after super returns.
	  */
	 final UserData userData;
	 
	UserDataGetLevelResponseHandler(final UserData userData, 
			SocialResponseListener<Integer> listener, int errorCode) {
		super(userData, listener, errorCode);
		this.userData = userData;
	}

}
