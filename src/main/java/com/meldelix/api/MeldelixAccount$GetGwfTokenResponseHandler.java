/*
 * Handles the reply to a gwf token request. A present, successful response has its gwfToken,
 * gwfTokenName, username and gwfId fields read into a GwfTokenInfo for onRequestComplete. An
 * unsuccessful response sends its call error to onError, and a null response sends a fixed
 * message. Transport failures arrive through onError, which keeps status 600 and maps every other
 * status to the fixed code.
 */
package com.meldelix.api;

import com.meldelix.api.util.GwfTokenInfo;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class MeldelixAccount$GetGwfTokenResponseHandler implements ResponseListener<DAPIResponse> {
	final MeldelixAccount mAccount;
	private final SocialUtil.SocialResponseListener<GwfTokenInfo> mListener;
    private final int mErrorCode;

    public MeldelixAccount$GetGwfTokenResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener listener, int errorCode)
    {
        this.mAccount = account;
        this.mErrorCode = errorCode;
        this.mListener = listener;
    }
	
	@Override
	public void onError(int statusCode, String error, DAPIResponse response) {
		Log.e(MeldelixAccount.TAG, "DAPIError: " + error);
        try{
            // Status 600 is forwarded unchanged; every other status becomes mErrorCode with the
            // error text.
            if( statusCode == 600 ){
                mListener.onError(statusCode, error);
            }else{
                mListener.onError(mErrorCode, error);
            }

        }
        catch(Exception e)
        {
            Log.e(MeldelixAccount.TAG, "Error notifying onError listener", e);
        }
	}

	@Override
	public void onSuccess(int responseCode, Header[] responseHeaders,
			DAPIResponse response) {
		if( null != response )
        {
            Log.d(MeldelixAccount.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(MeldelixAccount.TAG, "onsuccess, content: " + response);
            // An unsuccessful response skips the data and goes straight to the else branch, which
            // passes the call error on without logging it here.
            if( response.isSuccess()){
            	JSONObject dataElement;
                try{
                    dataElement = response.getDataJSONObject();
                } catch (JSONException e)
                {
                    Log.e(MeldelixAccount.TAG, "Missing data element from DAPI response");
                    mListener.onError(mErrorCode, "Missing data element from DAPI response");
                    return;
                }
                
                // optString returns an empty string for any absent field, so a missing token name
                // gives an empty string, not null.
                String gwfToken = dataElement.optString("gwfToken");
                String gwfTokenName = dataElement.optString("gwfTokenName");
                String username = dataElement.optString("username");
                String gwfId = dataElement.optString("gwfId");
                
                // The second constructor argument is always null here; gwfId comes first and the
                // token name last.
                GwfTokenInfo result = new GwfTokenInfo(gwfId, null, username, gwfToken, gwfTokenName);
                try{
                    mListener.onRequestComplete(result);
                }
                catch(Exception e)
                {
                    // A throw from the success callback is only logged.
                    Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
                }
            	
            }else{	
            	mListener.onError(mErrorCode, response.getDapiCallError());
            }
        } else
        {
            // Only a null response reaches this branch.
            Log.e(MeldelixAccount.TAG, "Call failed, content is null" );
            mListener.onError(mErrorCode, "Call failed, content is null");
        }
	}
}
