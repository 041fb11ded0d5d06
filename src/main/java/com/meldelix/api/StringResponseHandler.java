/*
 * Passes the string data of a successful DAPI reply to a SocialResponseListener<String>. Null and
 * unsuccessful replies share one branch, which reports getDapiCallError, or a fixed text for null,
 * with the constructor's error code. If onRequestComplete throws, the exception is logged and then
 * reported through onError, so one reply can trigger both callbacks. onError keeps status 600 and
 * maps the rest to the stored code.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Handler for string response.
 *
 */
class StringResponseHandler implements ResponseListener<DAPIResponse> {
	private final SocialUtil.SocialResponseListener<String> mListener;
	private final int mErrorCode;
	final MeldelixAccount account;

	public StringResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener<String> mListener, int errorCode) {
		this.account = account;
		this.mListener = mListener;
		mErrorCode = errorCode;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, final DAPIResponse zRsp) {
		
		// The null test comes first, so isSuccess is never called on null; the ternary below
		// repeats it to pick the message.
		if (zRsp == null || !zRsp.isSuccess()) {
			String error = zRsp == null ? "Call failed, content is null" : zRsp.getDapiCallError();
			Log.e(MeldelixAccount.TAG, "Dapi call request failed: " + error);
			mListener.onError(mErrorCode, error);
		} else {
			Log.d(MeldelixAccount.TAG, "onsuccess, responseCode: " + statusCode);
			Log.d(MeldelixAccount.TAG, "onsuccess, content: " + zRsp);
			try{
				// If getDataString throws JSONException, the outer catch reports it; the inner try
				// guards only the listener call.
				String value = zRsp.getDataString();
				try {
					mListener.onRequestComplete(value);
				} catch (final Exception e) {
					Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
					mListener.onError(mErrorCode, "Error notifying onRequestComplete listener");
				}
		
			}catch (JSONException e){
				// A JSONException while reading the data is reported to the listener through
				// onError.
				Log.e(MeldelixAccount.TAG, "Cant get string value from response");
				mListener.onError(mErrorCode, "Cant get string value from response");
				return;
			} // end of try catch
		}
		
	}

	@Override
	public void onError(int statusCode, String message, final DAPIResponse zRsp) {
		Log.e(MeldelixAccount.TAG, "DAPI Error " + statusCode + message
				+ (zRsp == null ? ", content is null" : zRsp.getDapiCallError()));
		try {
			// A status of 600 passes through unchanged; any other status becomes mErrorCode.
			if (statusCode == 600) {
                mListener.onError(statusCode, message);
            } else {
            	mListener.onError(mErrorCode, message);
            }
		} catch (final Exception e) {
			Log.e(MeldelixAccount.TAG, "Error notifying onError listener", e);
			// If the first onError threw, onError is called once more with mErrorCode; an
			// exception from this second call is not caught here.
			mListener.onError(mErrorCode, "Error notifying onError listener");
		}
	}
}
