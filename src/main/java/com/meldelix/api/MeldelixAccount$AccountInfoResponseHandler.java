/*
 * Builds an AuthAccountInfo from the reply to an account-info request. It parses zid, username,
 * gwfId and verified, plus an optional emails object keyed by address, in which each entry carries
 * a boolean primary flag. The primary address becomes the main email and the others are collected
 * as other addresses. Any JSON failure while parsing reports an error and skips onRequestComplete.
 */
package com.meldelix.api;

import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP response processor for AccountInfo command.
 */
class MeldelixAccount$AccountInfoResponseHandler implements ResponseListener<DAPIResponse>
{
    final MeldelixAccount mAccount;
    private final SocialUtil.SocialResponseListener<AuthAccountInfo> mListener;
    private final int mErrorCode;

    public MeldelixAccount$AccountInfoResponseHandler(MeldelixAccount account, SocialUtil.SocialResponseListener listener, int errorCode)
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

            // Stays null only if parsing fails, and that path reports an error and returns before
            // onRequestComplete is called.
            AuthAccountInfo accountInfo = null;
            try{
                JSONObject info = response.getDataJSONObject();
                String zid = info.optString("zid");
                String username = info.optString("username");
                String gwfId = info.optString("gwfId");
                Boolean verified = info.optBoolean("verified");
                String email=null;
                ArrayList<String> emails = new ArrayList<String>();
                // Without an emails object, email stays null and the other-address list is empty.
                if (info.has("emails")) {
                    JSONObject emailsList = info.getJSONObject("emails");
                    Iterator<String> iter = emailsList.keys();
                    boolean foundPrimary = false;
                    while(iter.hasNext()){
                        String key = iter.next();
                        JSONObject emailObj = emailsList.getJSONObject(key);
                        // An entry without a boolean primary flag throws JSONException, which
                        // aborts the whole parse rather than skipping that one address.
                        if(emailObj.getBoolean("primary")){
                            // If several entries are flagged primary, the last one returned by
                            // keys() wins, and the earlier primaries are not added to the other
                            // list.
                            email = key;
                            foundPrimary = true;
                        }else{
                            emails.add(key);
                        }
                    }
                    // When no entry is primary, the first non-primary address becomes the main
                    // email and also stays in the other list. For example, two non-primary
                    // addresses a then b give email a and others [a, b], in the order keys()
                    // returns them.
                    if(!foundPrimary && emails.size()>0){
                        email = emails.get(0);
                    }
                }
                accountInfo = new AuthAccountInfo(zid, username, gwfId, verified, email);
                accountInfo.setOtherEmailAddresses(emails);
            }catch(JSONException e){
                Log.e(MeldelixAccount.TAG, "Cant get data from response", e);
                mListener.onError(mErrorCode, "Cant get data from response");
                return;
            }
            try{
                mListener.onRequestComplete(accountInfo);
            }
            catch(Exception e)
            {
                Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
                mListener.onError(mErrorCode, "Error notifying onRequestComplete listener");
            }

        } else
        {
            String dapiCallError = (null == response) ? "DAPIResponse is null" : response.getDapiCallError();
            Log.e(MeldelixAccount.TAG, "Dapi call request failed: " + dapiCallError);
            mListener.onError(mErrorCode, dapiCallError);
        }
    }

    @Override
    public void onError(int statusCode, String error, DAPIResponse response){
        try{
            if( statusCode == 600 ){
                mListener.onError(statusCode, error);
            }else{
                // For any status other than 600, the listener gets the response's call error, or a
                // fixed text when the response is null; the error argument is only logged.
                String dapiCallError = (null == response) ? "DAPIResponse is null" : response.getDapiCallError();
                Log.e(MeldelixAccount.TAG, "DAPI Error " + statusCode + error + dapiCallError);
                mListener.onError(mErrorCode, dapiCallError);
            }


        }
        catch(Exception e)
        {
            Log.e(MeldelixAccount.TAG, "Error notifying onError listener", e);
            mListener.onError(mErrorCode, "Error notifying onError listener");
        }
    }
}
