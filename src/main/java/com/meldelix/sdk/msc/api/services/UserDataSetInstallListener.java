/*
 * Parses each JSON reply with a new BooleanResponseParser. The Boolean result goes to the caller's
 * onSuccess when the parse has no error, and the error goes to onError when it has one.
 */
package com.meldelix.sdk.msc.api.services;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import org.json.JSONObject;

/**
 * Same forwarding as the setVisit closure, but parses and logs under "UserData.setInstall" and
 * holds no UserData.
 */
final class UserDataSetInstallListener implements MscResponseListener<JSONObject> {

	final MscResponseListener listener;
	
	UserDataSetInstallListener(MscResponseListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(MscTaskResult<JSONObject> response) {
		// The strings "UserData" and "UserData.setInstall" are passed to the parser; how it uses
		// them is decided inside that parser.
		MscTaskResult<Boolean> intermediateResult = new BooleanResponseParser(false).getResult("UserData", "UserData.setInstall", response);
		
		if (intermediateResult.getError() == null) {
			listener.onSuccess(intermediateResult);
		} else {
			listener.onError(intermediateResult.getError());
		}
	}
	
	@Override
	public void onError(MscMeldelixError error) {
		// Request-level errors skip parsing and reach the caller unchanged.
		listener.onError(error);
	}
}
