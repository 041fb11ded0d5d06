/*
 * Converts a DAPI friends response into Msc$MscFriend objects for a social listener. onSuccess
 * validates the response, reads its data object and builds one friend per value, handing each
 * value to the Msc$MscFriend JSON constructor together with the owning Msc. onError forwards
 * transport failures. Each path ends in a single listener call, and failures are always reported
 * under the error code chosen at construction.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SafeSocialResponseListener;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class Msc$FriendListResponseHandler implements ResponseListener<DAPIResponse>
{
    /**
     * Owning Msc instance
     */
    final Msc msc;

    /**
     * Listener to be called when the response has completed
     */
    private final SocialUtil.SocialResponseListener<List<Msc$MscFriend>> mListener;
    
    /**
     * Default error code to return on error
     */
    private final int mErrorCode;

    
    /**
     * Default constructor
     * 
     * @param msc
     *            Owning Msc instance
     * @param listener
     *            Callback to be called when the Mobile Services response is
     *            complete
     * @param errorCode
     *            Default error code to return
     */
    public Msc$FriendListResponseHandler(Msc msc,
            SocialUtil.SocialResponseListener<List<Msc$MscFriend>> listener, int errorCode)
    {
        this.msc = msc;
        mErrorCode = errorCode;
        mListener = new SocialUtil.SafeSocialResponseListener<List<Msc$MscFriend>>(listener);
    }

    /**
     * The keys of the data object are not used. Only their values become friends, in the order
     * that data.keys() yields them.
     */
    @Override
    public void onSuccess(int responseCode, Header[] headers,
            DAPIResponse content)
    {
        // Verify response
        if ((content == null) || !content.isSuccess())
        {
            Log.e(Msc.TAG, "DAPI Friends  call request failed: "
                    + ((content == null) ? null : content.getMsg()));
            mListener
                    .onError(mErrorCode,
                            "Friends request failed - content null or result is failure");
            return;
        }

        Log.d(Msc.TAG, "onsuccess, responseCode: " + responseCode);
        Log.d(Msc.TAG, "onsuccess, content: " + content);

        // Parse response data into friend list
        JSONObject data = null;
        try
        {
            data = content.getDataJSONObject();
        }
        catch (JSONException e)
        {
            Log.e(Msc.TAG, "Missing data element from DAPI response");
            mListener.onError(mErrorCode, "Friends request failed");
            return;
        }
        
        Iterator<String> iterator = data.keys();

        // The list stays null when the data object is empty, so the listener must accept null as a
        // successful result with no friends. For example, data {} gives onRequestComplete(null).
        List<Msc$MscFriend> friends = null;
        int numberOfFriends = data.length();
        
        if (numberOfFriends > 0)
        {
            // Sized to the key count, since each key yields at most one friend; three keys give a
            // capacity of three.
            friends = new ArrayList<Msc$MscFriend>(numberOfFriends);
            
            while (iterator.hasNext())
            {
                try
                {
                    JSONObject friend = data.getJSONObject(iterator.next());
                    Msc$MscFriend parsedFriend = new Msc$MscFriend(msc, friend);
                    friends.add(parsedFriend);
                }
                catch (Exception e)
                {
                    // A single bad entry, such as a value that is not a JSON object, discards the
                    // friends already parsed and reports an error instead.
                    Log.e(Msc.TAG, "Error building dapi response", e);
                    mListener.onError(mErrorCode, "Friends request failed");
                    return;
                }
            }
        }

        // Notify callback
        mListener.onRequestComplete(friends);
    }

    /**
     * Logs the failure and relays the message, replacing the supplied error code with mErrorCode.
     */
    @Override
    public void onError(int errorCode, String message, DAPIResponse content)
    {
        // Notify callback
        Log.e(Msc.TAG, "Error Connecting to DAPI in Social Graph");
        mListener.onError(mErrorCode, message);
    }

}
