/*
 * Wraps the caller's listener for a setAchievement request. The JSON reply is parsed into a
 * Boolean result, and that result or the parse error reaches the caller through exactly one
 * callback.
 */
package com.meldelix.sdk.msc.api.services;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import org.json.JSONObject;

/**
 * Forwards the setAchievement reply as a Boolean result; userData is stored but not used by these
 * callbacks.
 */
class UserDataSetAchievementListener implements MscResponseListener<JSONObject> {

	final UserData userData;
	final MscResponseListener listener;
	
	UserDataSetAchievementListener(UserData userData, MscResponseListener listener) {
		this.userData = userData;
		this.listener = listener;
	}

	
	@Override
	public void onSuccess(MscTaskResult<JSONObject> response) {
		// A reply that cannot be read as a boolean is reported through onError.
		MscTaskResult<Boolean> intermediateResult = new BooleanResponseParser(false).getResult("UserData", "UserData.setAchievement", response);
		
		// Only getError decides the path, so a result with a null error is passed on whatever its
		// Boolean value.
		if (intermediateResult.getError() == null) {
			listener.onSuccess(intermediateResult);
		} else {
			listener.onError(intermediateResult.getError());
		}
	}
	
	@Override
	public void onError(MscMeldelixError error) {
		// Request errors are forwarded unchanged and do not go through the parser or touch
		// userData.
		listener.onError(error);
	}
}
