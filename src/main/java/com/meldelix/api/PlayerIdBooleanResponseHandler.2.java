package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import org.apache.http.Header;

/**
 * Handler for PlayerId Boolean response.
 *
 */
class PlayerIdBooleanResponseHandler implements ResponseListener<DAPIResponse> {
	private final SocialUtil.SocialResponseListener<Boolean> mListener;
	private final int mErrorCode;
	final MeldelixAccount account;

	public PlayerIdBooleanResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener<Boolean> mListener, int errorCode) {
		this.account = account;
		this.mListener = mListener;
		mErrorCode = errorCode;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, final DAPIResponse zRsp) {

		// The listener gets true only when the response exists and reports success; it never
		// receives false.
		if (zRsp != null && zRsp.isSuccess()) {
			Log.d(MeldelixAccount.TAG, "onsuccess, responseCode: " + statusCode);
			Log.d(MeldelixAccount.TAG, "onsuccess, content: " + zRsp);
			boolean isSuccess = true;
			try {
				mListener.onRequestComplete(isSuccess);
			} catch (Exception e) {
				Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
				// A listener that throws on completion also gets onError, so it may see both
				// callbacks.
				mListener.onError(mErrorCode, "Error notifying onRequestComplete listener");
			}
		} else {
			String error = zRsp == null ? "Call failed, content is null" : zRsp.getDapiCallError();
			Log.e(MeldelixAccount.TAG, "DAPI request failed: " + error);
			mListener.onError(mErrorCode, error);
		}
			
	}

	@Override
	public void onError(int statusCode, String message, final DAPIResponse zRsp) {
		Log.e(MeldelixAccount.TAG, "DAPI Error " + statusCode + message);
		try {
			// Status 600 is forwarded as is; any other status maps to mErrorCode.
			if (statusCode == 600) {
                mListener.onError(statusCode, message);
            } else {
            	mListener.onError(mErrorCode, message);
            }
		} catch (final Exception e) {
			Log.e(MeldelixAccount.TAG, "Error notifying onError listener", e);
			// If the listener throws inside onError, it is called a second time with mErrorCode.
			mListener.onError(mErrorCode, "Error notifying onError listener");
		}
	}
}
