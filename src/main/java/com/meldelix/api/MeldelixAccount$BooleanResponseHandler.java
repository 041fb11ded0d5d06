/*
 * Reads a single boolean from the data of a successful reply and delivers it to onRequestComplete.
 * Failures go to the listener's onError with the fixed error code: a null response, an
 * unsuccessful one, data that is not a boolean, or a transport error. The exception is a transport
 * status of 600, which is passed through.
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
 * HTTP response processor for commands returning a boolean.
 */
class MeldelixAccount$BooleanResponseHandler implements ResponseListener<DAPIResponse>
{
    final MeldelixAccount mAccount;
    private final SocialUtil.SocialResponseListener<Boolean> mListener;
    private final int mErrorCode;

    public MeldelixAccount$BooleanResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener listener, int errorCode)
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
            boolean verified;

            // If the data cannot be read as a boolean, the failure is logged and reported to the
            // listener as an error.
            try{
                // getDataBoolean throws JSONException when the data cannot be read as a boolean,
                // which the catch below turns into an error callback.
                verified = response.getDataBoolean();
            } catch (JSONException e)
            {
                Log.e(MeldelixAccount.TAG, "Cant get boolean value from response");
                mListener.onError(mErrorCode, "Cant get boolean value from response");
                return;
            }

            try{
                mListener.onRequestComplete(verified);
            }
            catch(Exception e)
            {
                Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
                // A throw from the success callback is followed by an error callback to the same
                // listener.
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
    public void onError(int statusCode, String error, DAPIResponse response)
    {
        Log.e(MeldelixAccount.TAG, "DAPI Error " + statusCode + error);

        try{
            // Status 600 is forwarded unchanged; every other status is replaced by mErrorCode.
            if( statusCode == 600 ){
                mListener.onError(statusCode, error);
            }else{
                mListener.onError(mErrorCode, error);
            }
        }
        catch(Exception e)
        {
            Log.e(MeldelixAccount.TAG, "Error notifying onError listener", e);
            // If this second onError call also throws, the exception propagates out of onError.
            mListener.onError(mErrorCode, "Error notifying onError listener");
        }
    }
}
