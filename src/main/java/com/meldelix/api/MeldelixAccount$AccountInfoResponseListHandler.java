/*
 * Turns the reply to an account-info list request into a list of AuthAccountInfo, one for each
 * array element that parses. An element that fails to parse is logged and skipped, so the list can
 * be shorter than the array or empty. Only the primary email is recorded for each account; no list
 * of other addresses is kept. Null or unsuccessful responses and transport errors go to the
 * listener's onError with the fixed code, except status 600.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP response processor for AccountInfoList command.
 */
class MeldelixAccount$AccountInfoResponseListHandler implements ResponseListener<DAPIResponse>
{
    final MeldelixAccount mAccount;
    private final SocialUtil.SocialResponseListener<ArrayList<AuthAccountInfo>> mListener;
    private final int mErrorCode;

    public MeldelixAccount$AccountInfoResponseListHandler(MeldelixAccount account, SocialUtil.SocialResponseListener listener, int errorCode)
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
            JSONArray dataArray;
            try{
                // The data must be a JSON array; anything else ends with an error callback and no
                // list.
                dataArray = response.getDataJSONArray();
            } catch (JSONException e)
            {
                Log.e(MeldelixAccount.TAG, "Missing data element from DAPI response", e);
                mListener.onError(mErrorCode, "Missing data element from DAPI response");
                return;
            }
            // Capacity is sized to the array length, but the final size can be smaller because
            // failing elements are dropped.
            ArrayList<AuthAccountInfo> accountInfo = new ArrayList<AuthAccountInfo>(dataArray.length());
            for(int i=0; i<dataArray.length();i++){
                try {
                    JSONObject info = dataArray.getJSONObject(i);
                    String zid = info.optString("zid");
                    String username = info.optString("username");
                    String gwfId = info.optString("gwfId");
                    Boolean verified = info.optBoolean("verified");
                    String email = null;
                    // Here emails is required: getJSONObject throws when it is absent, so such an
                    // element is skipped entirely rather than built with a null email.
                    JSONObject emailsList = info.getJSONObject("emails");
                    Iterator<String> iter = emailsList.keys();
                    while(iter.hasNext()){
                        String key = iter.next();
                        JSONObject emailObj = emailsList.getJSONObject(key);
                        // The loop stops at the first primary entry. With no primary entry, email
                        // stays null, with no fallback to another address. A missing flag throws
                        // and skips the element.
                        if(emailObj.getBoolean("primary")){
                            email = key;
                            break;
                        }
                    }
                    AuthAccountInfo entry = new AuthAccountInfo(zid, username, gwfId, verified, email);
                    accountInfo.add(entry);
                }
                catch(JSONException e){
                    // The catch sits inside the loop, so one bad element does not stop the others.
                    // For example, a three-element array whose second element lacks emails yields
                    // a two-entry list.
                    Log.e(MeldelixAccount.TAG, "Missing fields in response from DAPI");
                }
            }
            try{
                mListener.onRequestComplete(accountInfo);
            }
            catch(Exception e)
            {
                // A throw from the success callback is only logged; no error callback follows.
                Log.e(MeldelixAccount.TAG, "Error notifying onRequestComplete listener", e);
            }
        } else
        {
            String dapiCallError = (null == response) ? "DAPIResponse is null" : response.getDapiCallError();
            Log.e(MeldelixAccount.TAG, "Call failed: " + dapiCallError);
            mListener.onError(mErrorCode, dapiCallError);
        }
    }

    @Override
    public void onError(int statusCode, String error, DAPIResponse response)
    {
        Log.e(MeldelixAccount.TAG, "DAPI Error: " + error);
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
