/*
 * Wraps the caller's listener for a setVisit request. Each JSON reply is parsed into a Boolean
 * result, and the caller hears either that result or the parse error, never both.
 */
package com.meldelix.sdk.msc.api.services;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import org.json.JSONObject;

/**
 * Turns the raw setVisit reply into a Boolean result and forwards either success or error to the
 * wrapped listener; userData is stored but not read here.
 */
class UserDataSetVisitListener implements MscResponseListener<JSONObject> {

	final UserData userData;
	final MscResponseListener listener;
	
	UserDataSetVisitListener(UserData userData, MscResponseListener listener) {
		// The reference is kept for the lifetime of this listener, so the UserData object stays
		// reachable until the listener itself is dropped.
		this.userData = userData;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(MscTaskResult<JSONObject> response) {
		// A parse error goes to the listener's onError instead of onSuccess.
		MscTaskResult<Boolean> intermediateResult = new BooleanResponseParser(false).getResult("UserData", "UserData.setVisit", response);
		
		// Only a null getError leads to onSuccess; the Boolean value itself is not inspected here.
		if (intermediateResult.getError() == null) {
			listener.onSuccess(intermediateResult);
		} else {
			listener.onError(intermediateResult.getError());
		}
	}
	
	@Override
	public void onError(MscMeldelixError error) {
		// Errors raised before any reply skip the parser and are passed on unchanged.
		listener.onError(error);
	}
}
