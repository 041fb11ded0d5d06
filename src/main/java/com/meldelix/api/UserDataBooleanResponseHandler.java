/*
 * Turns a DAPI callback into a Boolean result for a SocialResponseListener. The network layer
 * calls onSuccess or onError. onSuccess checks the response's success flag, reads the data as a
 * string to spot a missing value, then reads it as a boolean and passes either that value or an
 * error to the listener. Each error sent to the listener carries the error code given at
 * construction, not the HTTP status.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Response Handler is created to handle different user reponse callbacks from
 * Social's DAPI
 */

class UserDataBooleanResponseHandler implements ResponseListener<DAPIResponse> {

	private final SocialResponseListener<Boolean> mListener;
	private final int mErrorCode;
	final UserData userData;

	public UserDataBooleanResponseHandler(UserData userData,
			SocialResponseListener<Boolean> listener, int errorCode) {
		this.userData = userData;
		mErrorCode = errorCode;
		mListener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			final DAPIResponse content) {
		if (null != content && content.isSuccess()) {
			Log.d(UserData.TAG, "onsuccess, responseCode: " + statusCode);
			Log.d(UserData.TAG, "onsuccess, content: " + content);
			// Stays false when the data string is null or the text "null", so an empty answer
			// completes as false rather than as an error.
			Boolean response = false;
			try {
				String raw = content.getDataString();
				Log.d(UserData.TAG, "onsucess, getDataString: " + raw);

				if (null != raw && !raw.equalsIgnoreCase("null")) {
					response = content.getDataBoolean();
				}

			} catch (JSONException e) {
				// A JSONException from either read ends the call here, so onRequestComplete is
				// never reached.
				Log.e(UserData.TAG, "Could not add data to JSONArray");
				mListener
						.onError(mErrorCode, "UserData request failed");
				return;
			}
			
			Log.d(UserData.TAG, "onsuccess, response data: " + response);

			// Exceptions thrown by the listener are caught and logged so they do not propagate
			// back into the network callback.
			try {
				mListener.onRequestComplete(response);
			} catch (Exception e) {
				Log.e(UserData.TAG,
						"Error notifying listener of the response", e);
			}
		} else {
			// Reached when content is null or isSuccess is false; the server message is only
			// logged, and the listener gets fixed text.
			Log.e(UserData.TAG, "DAPI UserData  call request failed: "
					+ (null != content ? content.getMsg() : null));
			mListener
					.onError(mErrorCode,
							"DAPI UserData request failed - content null or result is failure");
		}
	}

	/**
	 * Handles an error from the DAPI call.
	 */
	@Override
	public void onError(int statusCode, String msg, DAPIResponse content) {
		Log.e(UserData.TAG, "Error Connecting to DAPI in UserData");
		// Handle the error
		try {
			mListener.onError(mErrorCode, msg);
		} catch (Exception e) {
			Log.e(UserData.TAG,
					"Error notifying listener of UserData response", e);
		}
	}
}
