/*
 * Relays the reply to an account-exists request. A present, successful response has its raw data
 * string passed to onRequestComplete. Otherwise the listener's onError gets the fixed error code
 * and the call error. Transport failures arrive through onError, which forwards status 600
 * unchanged and maps every other status to that fixed code.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;

/**
 * HTTP response processor for AccountExists command.
 */
class MeldelixAccount$AccountExistsResponseHandler implements ResponseListener<DAPIResponse>
{
    final MeldelixAccount mAccount;
    private final SocialUtil.SocialResponseListener<String> mListener;
    private final int mErrorCode;

    public MeldelixAccount$AccountExistsResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener listener, int errorCode)
    {
        this.mAccount = account;
        this.mListener = listener;
        this.mErrorCode = errorCode;
    }

    @Override
    public void onSuccess(int responseCode, Header[] responseHeaders, DAPIResponse response)
    {
        if (null != response && response.isSuccess() )
        {
            Log.d(MeldelixAccount.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(MeldelixAccount.TAG, "onsuccess, content: " + response);
            // The data is handed on as a plain string with no parsing, so the listener receives
            // exactly what the response carried.
            String zid = response.getData();
            try{
                mListener.onRequestComplete(zid);
            }
            catch(Exception e)
            {
                // If the success callback throws, the same listener is then sent an error, so it
                // can see both callbacks for one reply.
                Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
                mListener.onError(mErrorCode, "Error notifying onRequestComplete listener");
            }
        } else
        {
            String dapiCallError = (null == response) ? "DAPIResponse is null" : response.getDapiCallError();
            Log.e(MeldelixAccount.TAG, "DAPI request failed: " + dapiCallError);
            mListener.onError(mErrorCode, dapiCallError);
        }
    }

    @Override
    public void onError(int statusCode, String error, DAPIResponse response) {
        Log.e(MeldelixAccount.TAG, "DAPI Error " + statusCode + error);

        try{
            if( statusCode == 600 ){
                mListener.onError(statusCode, error);
            }else{
                mListener.onError(mErrorCode, error);
            }
        }
        catch(Exception e)
        {
            Log.e(MeldelixAccount.TAG, "Error notifying onError listener", e);
            // A throw from the first onError call leads to a second onError call with the fixed
            // code; if that call also throws, the exception leaves this method.
            mListener.onError(mErrorCode, "Error notifying onError listener");
        }
    }
}
