package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extracts the "playerIds" object from the first entry of "list" and hands it on as a JSON string.
 */
class PlayerIdGetResponseHandler implements ResponseListener<DAPIResponse>{
	
	private final SocialUtil.SocialResponseListener<String> mListener;
	private final int mErrorCode;
	final MeldelixAccount account;
	
	public PlayerIdGetResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener<String> listener, int errorCode) {
		this.account = account;
		mErrorCode = errorCode;
		mListener = listener;
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, final DAPIResponse zRsp) {
		
		if (zRsp == null || !zRsp.isSuccess()) {
			String error = zRsp == null ? "Call failed, content is null" : zRsp.getDapiCallError();
			Log.e(MeldelixAccount.TAG, "Dapi call request failed: " + error);
			mListener.onError(mErrorCode, error);
		} else {
			Log.d(MeldelixAccount.TAG, "onsuccess, responseCode: " + statusCode);
			Log.d(MeldelixAccount.TAG, "onsuccess, content: " + zRsp);
			try{
				JSONObject resultObj = zRsp.getDataJSONObject();
				// The optJSON getters return null when a key or index is missing, so a null here
				// leads to a NullPointerException in the next step rather than a JSONException.
				JSONArray resultArr = resultObj.optJSONArray("list");
				JSONObject userObj = resultArr.optJSONObject(0);
				JSONObject playerIdObj = userObj.optJSONObject("playerIds");
				String playerIds = playerIdObj.toString();
				
				try {
					mListener.onRequestComplete(playerIds);
				} catch (final Exception e) {
					Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
					// A listener that throws on completion is told again through onError.
					mListener.onError(mErrorCode, "Error notifying onRequestComplete listener");
				}
		
			}catch (JSONException e){
				// A JSONException while reading the data ends the call without notifying the
				// listener.
				Log.e(MeldelixAccount.TAG, "Cant get string value from response");
				return;
			} // end of try catch
		}
		
	}

	@Override
	public void onError(int statusCode, String message,DAPIResponse zRsp) {
		Log.e(MeldelixAccount.TAG, "DAPIError: " + message);
		try {
			// Status 600 is forwarded unchanged; other statuses become mErrorCode.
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
