/*
 * Captures an action, its JSON data and a callback id so that a later run, on whatever thread
 * executes it, passes them unchanged to the bridge's sendData.
 */
package com.meldelix.sdk.zap.mraid;

import org.json.JSONObject;

class SendDataRunnable implements Runnable {

	final MRAIDBridge bridge;
	private String mAction;
	private JSONObject mData;
	private String mCallbackId;

	SendDataRunnable(MRAIDBridge bridge, String action, JSONObject data, String callbackId) {
		this.bridge = bridge;
		this.mAction = action;
		this.mData = data;
		this.mCallbackId = callbackId;
	}

	@Override
	public void run() {
		this.bridge.sendData(mAction, mData, mCallbackId);
	}
}
