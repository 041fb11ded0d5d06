/*
 * Sign-in callback that hands control back to MSCTrack: a successful authentication calls
 * createOrSwitchZTrack, and the context and returned data map are not passed on.
 */
package com.meldelix.sdk.msc.track;

import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

import java.util.HashMap;

/**
 * On successful authentication it starts or switches tracking. Errors are ignored on purpose.
 */
class MSCTrackCreateOrSwitchCallback implements ZAuthClientCallback {

	final MSCTrack track;

	MSCTrackCreateOrSwitchCallback(MSCTrack track) {
		this.track = track;
	}

	@Override
	public void onSuccess(ZAuthClientContext context, HashMap<String,String> data) {
		track.createOrSwitchZTrack();
	}

	@Override
	public void onError(ZAuthClientContext  context, ZAuthClientResponseCode errorCode, String errorMessage) { }
}
