/*
 * Turns a DAPI user-data response into a UserDataInfo and hands it to a SocialResponseListener.
 * onSuccess first checks that the response exists and reports success, then skips data strings
 * that carry no user, parses the data object and calls onRequestComplete. A parse failure or a
 * failed response goes to the listener's onError instead, and a transport-level error arriving in
 * onError is forwarded the same way.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts a DAPI user-data response into a single UserDataInfo for the social listener;
 * any failure reports the error code given at construction, not the one from the transport.
 */
class UserData$UserDataResponseHandler implements ResponseListener<DAPIResponse> {
	private final int mErrorCode;
	
	private final SocialUtil.SocialResponseListener<UserDataInfo> mListener;
	
	/**
	 * Outer UserData, passed into every UserDataInfo built here.
	 */
	final UserData userData; 
	
	public UserData$UserDataResponseHandler(UserData userData, SocialUtil.SocialResponseListener<UserDataInfo> listener, int errorCode) {
		this.userData = userData;
		this.mErrorCode = errorCode;
		this.mListener = listener;
	}

	public void onSuccess(int statusCode, Header[] headers, DAPIResponse response) {
		UserDataInfo info = null;
		if(response != null && response.isSuccess()) {
			String data = null;
			Log.d(UserData.TAG, "onsuccess, responseCode: " + statusCode);
			Log.d(UserData.TAG, "onsuccess, content: " + response);

			try {
				String dataString = response.getDataString();
				Log.d(UserData.TAG, "onsucess, getDataString: " + dataString);
				// Compared case-insensitively, so "NULL" or "[False]" are skipped too; in these
				// cases info stays null and the listener receives onRequestComplete(null), not an
				// error.
				if(dataString != null && !dataString.equalsIgnoreCase("null") && !dataString.equalsIgnoreCase("[null]") && !dataString.equalsIgnoreCase("[false]")) {
					JSONObject dataObject = response.getDataJSONObject();
					if(dataObject == null) {
						// Thrown so the shared catch below reports it through onError rather than
						// completing with null.
						throw new JSONException("Data is not a JSON object");
					}
					// An object with no names has names() null and is treated as no entries.
					int length = dataObject.names() == null ? 0 : dataObject.names().length();
					// Kept only for the debug log after parsing.
					data = dataObject.toString();

					// Only the last entry of the response is kept
					for(int index = 0; index < length; ++index) {
						// getJSONObject throws if any entry is not an object, so one bad entry
						// fails the whole response.
						JSONObject user = dataObject.getJSONObject((String)dataObject.names().get(index));
						// optString yields an empty string for a missing field, so absent fields
						// never become null here.
						info = new UserDataInfo(this.userData, user.optString("zid"), user.optString("first_name"), user.optString("last_name"), user.optString("level"), user.optString("user_type"), user.optString("gender"), user.optString("first_date"), user.optString("last_date"), user.optString("picture_url"), user.optString("city"), user.optString("country"), user.optString("user_uid"), user.optString("Version"), user.optString("email"));
						info.toString();
					}
				}
			} catch (JSONException e) {
				Log.e(UserData.TAG, "Missing data element from DAPI response");
				// The return skips onRequestComplete, so the listener gets exactly one callback.
				this.mListener.onError(this.mErrorCode, "UserData request failed");
				return;
			}

			Log.d(UserData.TAG, "onsuccess, data: " + data);

			try {
				// Exceptions from the listener are caught and logged so they do not travel back
				// into the response pipeline.
				this.mListener.onRequestComplete(info);
			} catch (Exception e) {
				Log.e(UserData.TAG, "Error notifying listener of the response", e);
			}

		} else {
			Log.e(UserData.TAG, "DAPI UserData  call request failed: " + (response != null ? response.getMsg() : null));
			// Reached for a null response or one whose isSuccess is false.
			this.mListener.onError(this.mErrorCode, "DAPI UserData request failed - content null or result is failure");
		}
	}

	public void onError(int errorCode, String message, DAPIResponse response) {
		Log.e(UserData.TAG, "Error Connecting to DAPI in UserData");

		try {
			// The transport's own errorCode and response are dropped; only its message is passed
			// on.
			this.mListener.onError(this.mErrorCode, message);
		} catch (Exception e) {
			Log.e(UserData.TAG, "Error notifying listener of UserData response", e);
		}

	}
}
