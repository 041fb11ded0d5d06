/*
 * Adapts a raw JSON reply for the caller. BooleanResponseParser reads it with the strings
 * "UserData" and "UserData.getAppObject", and the caller gets either the Boolean result or the
 * parser's error.
 */
package com.meldelix.sdk.msc.api.services;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import org.json.JSONObject;

/**
 * Parses with the Boolean parser under "UserData.getAppObject", so the listener receives a Boolean
 * and never the object itself.
 */
final class UserDataGetAppObjectListener implements MscResponseListener<JSONObject> {

	final MscResponseListener listener;
	
	UserDataGetAppObjectListener(MscResponseListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(MscTaskResult<JSONObject> response) {
		// A new parser is built for each reply, so two replies never share a parser instance. What
		// its false argument controls is decided inside that parser.
		MscTaskResult<Boolean> intermediateResult = new BooleanResponseParser(false).getResult("UserData", "UserData.getAppObject", response);
		
		if (intermediateResult.getError() == null) {
			listener.onSuccess(intermediateResult);
		} else {
			listener.onError(intermediateResult.getError());
		}
	}
	
	@Override
	public void onError(MscMeldelixError error) {
		// Errors from the request itself bypass the parser and go straight to the caller.
		listener.onError(error);
	}
}
