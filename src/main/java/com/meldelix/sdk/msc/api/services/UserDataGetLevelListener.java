/*
 * Hands a JSON reply to BooleanResponseParser, then calls the caller's onSuccess with the Boolean
 * result or its onError with the parse error. Request errors pass through untouched.
 */
package com.meldelix.sdk.msc.api.services;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import org.json.JSONObject;

/**
 * Parses a setLevel reply into a Boolean result and forwards the result or its error to the
 * wrapped listener.
 */
final class UserDataGetLevelListener implements MscResponseListener<JSONObject> {

	final MscResponseListener listener;
	
	UserDataGetLevelListener(MscResponseListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(MscTaskResult<JSONObject> response) {
		// The operation name passed here is "UserData.setLevel", the same string
		// UserDataSetLevelListener uses, so both listeners treat a reply identically.
		MscTaskResult<Boolean> intermediateResult = new BooleanResponseParser(false).getResult("UserData", "UserData.setLevel", response);
		
		if (intermediateResult.getError() == null) {
			listener.onSuccess(intermediateResult);
		} else {
			listener.onError(intermediateResult.getError());
		}
	}
	
	@Override
	public void onError(MscMeldelixError error) {
		// Nothing is parsed on this path; the error is forwarded as received.
		listener.onError(error);
	}
}
