/*
 * Turns the DAPI reply to a get-or-migrate-and-login call into an AuthTokenInfo for a
 * SocialResponseListener, or into an error callback. onSuccess reports a null reply with the
 * constructor's error code. For an unsuccessful reply it forwards the first call's "error" object
 * with code 405. For a successful reply it reads valid, expires, zid, gwfId and token from the
 * data object. Transport failures reach onError, which passes status 600 through and maps any
 * other status to the constructor's error code.
 */
package com.meldelix.api;

import com.meldelix.api.util.AuthTokenInfo;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class GetOrMigrateAccountAndLoginResponseHandler implements ResponseListener<DAPIResponse>{
	
	private final SocialUtil.SocialResponseListener<AuthTokenInfo> mListener;
	/**
	 * Code reported for failures without a code of their own: null content, unreadable JSON, and
	 * transport statuses other than 600.
	 */
	private final int mErrorCode;
	final MeldelixAccount account;
	
	public GetOrMigrateAccountAndLoginResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener<AuthTokenInfo> listener, int errorCode) {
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
				// Only the first entry of the calls array is read; a missing entry or "error" key
				// throws JSONException and lands in the catch below.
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
	
			// The opt accessors do not throw: absent keys give false, 0 or "", so a sparse data
			// object still yields an AuthTokenInfo.
			Boolean isValid = json.optBoolean("valid");
			Integer expires = json.optInt("expires");
			String zid = json.optString("zid");
			String gwfId = json.optString("gwfId");
			String token = json.optString("token");
			
			AuthTokenInfo authData = new AuthTokenInfo(zid, gwfId, isValid, expires,
					token);
			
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
			// A status of 600 reaches the listener unchanged; any other, for example 500, is
			// replaced by mErrorCode.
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
