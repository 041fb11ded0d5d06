/*
 * Turns the reply to an account-create request into an AuthTokenInfo for a SocialResponseListener,
 * or into an error callback instead. onSuccess accepts only a present response whose isSuccess is
 * true. It reads the valid, expires, zid, gwfId and token fields of the data object and passes the
 * built token to onRequestComplete. Every failure path ends in the listener's onError with the
 * error code fixed at construction, except a transport status of 600, which is forwarded as-is.
 */
package com.meldelix.api;

import com.meldelix.api.util.AuthTokenInfo;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP response processor for Create command.
 */
class MeldelixAccount$AccountCreateResponseHandler implements ResponseListener<DAPIResponse>
{
    final MeldelixAccount mAccount;
    private final int mErrorCode;
    private final SocialUtil.SocialResponseListener<AuthTokenInfo> mListener;

    public MeldelixAccount$AccountCreateResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener listener, int errorCode)
    {
        this.mAccount = account;
        this.mErrorCode = errorCode;
        this.mListener = listener;
    }

    @Override
    public void onSuccess(int responseCode, Header[] responseHeaders, DAPIResponse response)
    {
        if( null != response && response.isSuccess() )
        {
            Log.d(MeldelixAccount.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(MeldelixAccount.TAG, "onsuccess, content: " + response);
            JSONObject dataElement;
            try{
                dataElement = response.getDataJSONObject();
            } catch (JSONException e)
            {
                Log.e(MeldelixAccount.TAG, "Missing data element from DAPI response");
                mListener.onError(mErrorCode, "Missing data element from DAPI response");
                return;
            }
            // The opt getters do not throw: a missing field yields false, 0 or an empty string, so
            // a sparse data object still produces a token holding those defaults.
            Boolean valid = dataElement.optBoolean("valid");
            Integer expires = dataElement.optInt("expires");
            String zid = dataElement.optString("zid");
            String gwfId = dataElement.optString("gwfId");
            String token = dataElement.optString("token");
            AuthTokenInfo result = new AuthTokenInfo(zid, gwfId, valid, expires, token);
            try{
                mListener.onRequestComplete(result);
            }
            catch(Exception e)
            {
                // An exception from the listener's success callback is only logged; no error
                // callback follows it.
                Log.e(MeldelixAccount.TAG, "Error notifying listener", e);
            }
        } else
        {
            // A null response and an unsuccessful one both end here; the null case uses a fixed
            // message because there is no call error to read.
            String dapiCallError = (null == response) ? "DAPIResponse is null" : response.getDapiCallError();
            Log.e(MeldelixAccount.TAG, "Call failed: " + dapiCallError);
            mListener.onError(mErrorCode, dapiCallError);
        }
    }

    @Override
    public void onError(int statusCode, String error, DAPIResponse response)
    {
        Log.e(MeldelixAccount.TAG, "DAPIError ");
        try{
            // Status 600 keeps its own value; any other status, for example 404, is reported as
            // mErrorCode along with the error text.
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
}
