/*
 * Receives the result of the current-user request and passes the response to
 * FacebookManager.handleResponse, so the caller hears of success or the SDK error; the parsed user
 * argument is ignored.
 */
package com.meldelix.draw2;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

class FacebookUserInfoCallback implements Request.GraphUserCallback {
	private final FacebookManager manager;
	private final FacebookCallback listener;

	FacebookUserInfoCallback(FacebookManager facebookManager, FacebookCallback facebookCallback) {
		this.manager = facebookManager;
		this.listener = facebookCallback;
	}

	public void onCompleted(GraphUser user, Response response) {
		this.manager.handleResponse(response, "getUserInfo", this.listener);
	}
}
