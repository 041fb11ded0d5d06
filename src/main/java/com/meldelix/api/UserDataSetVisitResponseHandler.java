/*
 * Hands the UserData, a Boolean SocialResponseListener and an error code unchanged to
 * UserDataBooleanResponseHandler, which handles every response, then keeps the same UserData in a
 * package-visible final field.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

/**
 * Adds no behaviour to its parent Boolean handler; it only keeps its own UserData reference.
 */
class UserDataSetVisitResponseHandler extends
		UserDataBooleanResponseHandler {

	 final UserData userData;
	 
	UserDataSetVisitResponseHandler(final UserData userData, 
			SocialResponseListener<Boolean> listener, int errorCode) {
		
		super(userData, listener, errorCode);
		this.userData = userData;
	}

}
