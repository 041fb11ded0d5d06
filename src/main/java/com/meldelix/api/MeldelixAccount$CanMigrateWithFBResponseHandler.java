/*
 * Handles the reply to a migration check. Unlike handlers that only test isSuccess, this one
 * inspects a present but unsuccessful response and forwards the error object of the first call
 * entry as JSON text with status 405. A successful response yields an AuthAccountInfo carrying
 * only a username and an email. A null response, unreadable JSON and transport errors go to
 * onError with the fixed code, except status 600.
 */
package com.meldelix.api;

import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class MeldelixAccount$CanMigrateWithFBResponseHandler implements ResponseListener<DAPIResponse>
{
    final MeldelixAccount mAccount;
    private final SocialUtil.SocialResponseListener<AuthAccountInfo> mListener;
    private final int mErrorCode;

    public MeldelixAccount$CanMigrateWithFBResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener listener, int errorCode)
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
                    // This needs the calls array to have an entry at index 0 that holds an error
                    // object. If either is absent, JSONException sends the fixed code with a
                    // generic message instead.
                    JSONObject dapiError = response.getCalls().getJSONObject(0).getJSONObject("error");
                    // The status is hard-coded to 405 here, not mErrorCode, for every unsuccessful
                    // response whose error object can be read.
                    mListener.onError(405, dapiError.toString());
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
                // optString returns an empty string for an absent field, so the result can carry
                // an empty username or email.
                String username = dataElement.optString("username");
                String email = dataElement.optString("email");

                // Only the username and email are set on the result after construction.
                AuthAccountInfo result = new AuthAccountInfo(null);
                result.setUsername(username);
                result.setEmailAddress(email);
                try{
                    mListener.onRequestComplete(result);
                }
                catch(Exception e)
                {
                    // A throw from the success callback is only logged.
                    Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
                }
            }
        } else
        {
            // Only a null response reaches this branch; unsuccessful responses are handled above.
            Log.e(MeldelixAccount.TAG, "Call failed, content is null" );
            mListener.onError(mErrorCode, "Call failed, content is null");
        }
    }

    @Override
    public void onError(int statusCode, String error, DAPIResponse response)
    {
        Log.e(MeldelixAccount.TAG, "DAPIError ");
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
        }
    }
}
