/*
 * Routes the photo upload response to FacebookManager.handleResponse, which turns an SDK error
 * into onError and any other response into onSuccess for the caller.
 */
package com.meldelix.draw2;

import com.facebook.Request;
import com.facebook.Response;

class WallPostCallback implements Request.Callback {
	final private FacebookManager manager;
	final private FacebookCallback listener;
	
	WallPostCallback(FacebookManager facebookManager, FacebookCallback originalListener) {
		this.manager = facebookManager;
		this.listener = originalListener;
	}

	public void onCompleted(Response response) {
		this.manager.handleResponse(response, "postToWall", this.listener);
	}
}
