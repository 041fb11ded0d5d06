/*
 * Turns the DAPI reply to a get-or-migrate call into an AuthAccountInfo for a
 * SocialResponseListener, or into an error callback. A null reply is reported with the
 * constructor's error code. An unsuccessful reply forwards the first call's "error" object with
 * code 405. A successful reply is read for zid, email and username. onError passes status 600
 * through and maps other statuses to the stored code. An exception thrown by either listener
 * callback, when called inside a try, is logged rather than rethrown.
 */
package com.meldelix.api;

import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class GetOrMigrateWithFBAccountResponseHandler implements ResponseListener<DAPIResponse>{
	
	private final SocialUtil.SocialResponseListener<AuthAccountInfo> mListener;
	/**
	 * Fallback code for null content, missing JSON elements and transport statuses other than 600.
	 */
	private final int mErrorCode;
	final MeldelixAccount account;
	
	public GetOrMigrateWithFBAccountResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener<AuthAccountInfo> listener, int errorCode) {
		this.account = account;
		mErrorCode = errorCode;
		mListener = listener;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,  final DAPIResponse zRsp) {
		if (zRsp != null) {
			Log.d(MeldelixAccount.TAG, "onsuccess, responseCode: " + statusCode);
			Log.d(MeldelixAccount.TAG, "onsuccess, content: " + zRsp);
		} else {
			Log.e(MeldelixAccount.TAG, "Call failed, content is null");
			mListener.onError(mErrorCode, "Call failed, content is null");
			return;
		}
		if (!zRsp.isSuccess()) {
			try {
				// Only calls[0] is checked; if it or its "error" key is absent, JSONException
				// sends the stored code instead of 405.
				JSONObject error = zRsp.getCalls().getJSONObject(0).getJSONObject("error");
				mListener.onError(405, error.toString());
			} catch (JSONException jsonException) {
				Log.e(MeldelixAccount.TAG, "Missing error element from DAPI response");
				mListener.onError(mErrorCode, "Missing data element from DAPI response");
			}
		} else {
			JSONObject json;
			try {
				json = zRsp.getDataJSONObject();
			} catch (JSONException jsonException) {
				Log.e(MeldelixAccount.TAG, "Missing data element from DAPI response");
				mListener.onError(mErrorCode, "Missing data element from DAPI response");
				return;
			}
	
			
			String zid = json.optString("zid");
			// The key names cross over: the JSON "email" value fills the last constructor
			// argument, and "username" fills the second.
			String username = json.optString("email");
			String screenName = json.optString("username");
			
			// The third and fourth arguments are always null and false here, whatever the reply
			// holds.
			AuthAccountInfo authData = new AuthAccountInfo(zid, screenName, null, false, username);
			
			try {
				mListener.onRequestComplete(authData);
			} catch (final Exception e) {
				Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
			}
		}
		
	}

	@Override
	public void onError(int statusCode, String message,DAPIResponse zRsp) {
		Log.e(MeldelixAccount.TAG, "DAPIError ");
		try {
			// A status of 600 is kept, while any other status, such as 404, becomes mErrorCode.
			if (statusCode == 600) {
				mListener.onError(statusCode, message);
			} else {
				mListener.onError(mErrorCode, message);
			}
		} catch (final Exception e) {
			Log.e(MeldelixAccount.TAG, "Error notifying onError listener", e);
		}

	}

}
