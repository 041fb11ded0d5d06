/*
 * Parses a DAPI response that holds a friend list into an ArrayList of Friend objects for a social
 * listener. onSuccess needs a successful response whose data object has a "list" array. Each array
 * element is read as a string, parsed again as a JSON object and mapped field by field into a
 * Friend. Any failure on that path ends with a single onError call using the error code from
 * construction, and the list is only delivered if every element parsed. Transport errors pass the
 * transport message straight through.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Friends$FriendListResponseHandler implements ResponseListener<DAPIResponse> {

    final Friends mFriends;
    private final SocialUtil.SocialResponseListener<ArrayList<Friend>> mListener;
    /**
     * Code sent with every onError call; Friends chooses it per request, using 418, 415 or 416 for
     * the calls that use this handler.
     */
    private final int mErrorCode;

    public Friends$FriendListResponseHandler(Friends friends, SocialUtil.SocialResponseListener listener, int errorCode) {
        this.mFriends = friends;
        this.mErrorCode = errorCode;
        this.mListener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, DAPIResponse content) {
        if (content!=null && content.isSuccess()) {
            Log.d(Friends.TAG, "onsuccess, responseCode: " + statusCode);
            Log.d(Friends.TAG, "onsuccess, content: " + content);
            JSONObject data = null;
            try {
                data = content.getDataJSONObject();
            } catch (JSONException e) {
                Log.e(Friends.TAG, "Missing data element from DAPI response");
                mListener.onError(mErrorCode,"Friends request failed");
                return;
            }
            // A null data object and one without a "list" key are treated alike, with a more
            // specific error message than the other failures.
            if (data == null || !data.has("list")) {
                Log.w(Friends.TAG, "DAPI Friends  call request failed: ");
                mListener.onError(mErrorCode,"Friends request failed - object null or no list object");
            } else {
                JSONArray list = null;
                try {
                    list = data.getJSONArray("list");
                } catch (JSONException e) {
                    Log.e(Friends.TAG, "Missing data element from DAPI response");
                    mListener.onError(mErrorCode,"Friends request failed");
                    return;
                }
                // The result list is sized to the array length up front, so a three-entry array
                // gives a list of three friends when all of them parse.
                int arrayLength = list.length();
                ArrayList<Friend> friendsList = new ArrayList<Friend>(arrayLength);
                try{
                for (int i = 0; i < arrayLength; i++) {
                    // Each element is fetched as a string and parsed into its own JSONObject;
                    // "zid" is read with getString and so must be present, while the other fields
                    // use optString and come back empty when missing. Any element that fails
                    // either step throws and fails the whole request.
                    JSONObject friendSuggestion =
                            new JSONObject(list.getString(i));
                    //create a Friend Object
                    Friend friend = new Friend(
                            friendSuggestion.getString("zid"),//zid
                            friendSuggestion.optString("snUid"), //snUid
                            friendSuggestion.optString("name"),//username
                            friendSuggestion.optString("firstName"),//first name
                            friendSuggestion.optString("lastName"),//last name
                            friendSuggestion.optString("image"),//profile image URL
                            friendSuggestion);//raw data object
                    friendsList.add(friend);
                }
                }catch (Exception e) {
                    Log.e(Friends.TAG, "Error building dapi response", e);
                    mListener.onError(mErrorCode,"Friends request failed");
                    return;
                }
                try {
                    // A listener exception here is only logged; unlike the parse failures, it does
                    // not lead to an onError call.
                    mListener.onRequestComplete(friendsList);
                } catch (Exception e) {
                    Log.e(Friends.TAG, "Error notifying listener of the response", e);
                }
            }
        } else {
            Log.e(Friends.TAG, "DAPI Friends  call request failed: " + (content == null ? null : content.getMsg()));
            // Reached for a null response and for one whose isSuccess is false alike.
            mListener.onError(mErrorCode, "Friends request failed - content null or result is failure");
        }
    }

    @Override
    public void onError(int statusCode, String message, DAPIResponse content) {
        Log.e(Friends.TAG, "Error Connecting to DAPI in Social Graph");
        try {
            // Only the transport message is forwarded; the status code and any response body do
            // not reach the listener.
            mListener.onError(mErrorCode, message);
        } catch (Exception e) {
            Log.e(Friends.TAG, "Error notifying listener of getFriend response", e);
        }
    }
}
