/*
 * Handles the reply to a hoisted create-and-login request. A successful response yields an
 * AuthTokenInfo holding zid, username, verified, a master token with its expiry, and a regular
 * token with its expiry. For an unsuccessful response, it reads the data object nested under the
 * first call's error and appends its JSON to the call error text, joined by '#', under the fixed
 * code. A null response, unreadable JSON and transport errors also go to onError, and status 600
 * is passed through unchanged.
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
 * HTTP response processor for HoistedAccountCreateAndLogin command.
 */
class MeldelixAccount$GWFHoistedAccountCreateAndLoginResponseHandler implements ResponseListener<DAPIResponse>
{
    final MeldelixAccount mAccount;
    private final SocialUtil.SocialResponseListener<AuthTokenInfo> mListener;
    private final int mErrorCode;

    public MeldelixAccount$GWFHoistedAccountCreateAndLoginResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener listener, int errorCode)
    {
        this.mAccount = account;
        this.mErrorCode = errorCode;
        this.mListener = listener;
    }

    @Override
    public void onSuccess(int responseCode, Header[] responseHeaders, DAPIResponse response)
    {
        if( null != response )
        {
            Log.d(MeldelixAccount.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(MeldelixAccount.TAG, "onsuccess, content: " + response);
            if( !response.isSuccess()){
                try{
                    // Every level of calls[0].error.data must exist; a missing level throws and
                    // falls back to a generic message, dropping the call error text.
                    JSONObject dapiError = response.getCalls().getJSONObject(0).getJSONObject("error").getJSONObject("data");
                    // For example, a call error E and a data object {"f":1} produce the message
                    // E#{"f":1}.
                    mListener.onError(mErrorCode, response.getDapiCallError() + "#" + dapiError.toString());
                }catch (JSONException e){
                    Log.e(MeldelixAccount.TAG, "Missing error element from DAPI response");
                    mListener.onError(mErrorCode, "Missing data element from DAPI response");
                }
            }
            else{
                JSONObject dataElement;
                try{
                    dataElement = response.getDataJSONObject();
                } catch (JSONException e)
                {
                    Log.e(MeldelixAccount.TAG, "Missing data element from DAPI response");
                    mListener.onError(mErrorCode, "Missing data element from DAPI response");
                    return;
                }
                // Absent fields become an empty string, 0 or false through the opt getters.
                String masterToken = dataElement.optString("masterToken");
                Integer masterExpires = dataElement.optInt("masterExpires");
                String zid = dataElement.optString("zid");
                String token = dataElement.optString("token");
                Integer expires = dataElement.optInt("expires");
                Boolean verified = dataElement.optBoolean("verified");
                String username = dataElement.optString("username");
                // In this constructor the master token and its expiry come before the regular
                // token and its expiry.
                AuthTokenInfo result = new AuthTokenInfo(zid, username, verified, masterToken, masterExpires, token, expires);
                try{
                    mListener.onRequestComplete(result);
                }
                catch(Exception e)
                {
                    // A throw from the success callback is only logged; no error callback follows.
                    Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
                }
            }
        } else
        {
            Log.e(MeldelixAccount.TAG, "Call failed, content is null" );
            mListener.onError(mErrorCode, "Call failed, content is null");
        }
    }

    @Override
    public void onError(int statusCode, String error, DAPIResponse response)
    {
        Log.e(MeldelixAccount.TAG, "DAPIError: " + error);
        try{
            // Status 600 keeps its own value; any other status is reported as mErrorCode.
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
