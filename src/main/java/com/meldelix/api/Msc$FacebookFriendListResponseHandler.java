/*
 * Turns a DAPI friends response into a list of Msc$MscUser objects and hands it to a social
 * listener. The request layer calls onSuccess or onError, and each path ends in one call on the
 * wrapped listener: onRequestComplete with the list, or onError with the error code given at
 * construction.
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

class Msc$FacebookFriendListResponseHandler implements ResponseListener<DAPIResponse> {
	/**
	 * Owning Msc instance
	 */
	final Msc msc;

	/**
	 * Listener to be called when the response has completed
	 */
	private final SocialUtil.SocialResponseListener<List<Msc$MscUser>> mListener;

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
	public Msc$FacebookFriendListResponseHandler(Msc msc,
			SocialUtil.SocialResponseListener<List<Msc$MscUser>> listener, int errorCode) {
		this.msc = msc;
		mErrorCode = errorCode;
		// The caller's listener is kept only inside a SafeSocialResponseListener, so every
		// callback below goes through that wrapper.
		mListener = new SocialUtil.SafeSocialResponseListener<List<Msc$MscUser>>(listener);
	}

	/**
	 * Reads the data object, parses each of its values as a Facebook friend and delivers the list.
	 * A null or unsuccessful response is reported as an error before any parsing starts.
	 */
	@Override
	public void onSuccess(int responseCode, Header[] headers,
			DAPIResponse content) {
		// Verify response
		if ((content == null) || !content.isSuccess()) {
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
		try {
			data = content.getDataJSONObject();
		} catch (JSONException e) {
			Log.e(Msc.TAG, "Missing data element from DAPI response");
			mListener.onError(mErrorCode, "Friends request failed");
			return;
		}

		// The list is created up front, so a data object with no keys completes with an empty list
		// rather than null.
		List<Msc$MscUser> friends = new ArrayList<Msc$MscUser>();
		Iterator<String> iterator = data.keys();

		int numberOfFriends = data.length();

		if (numberOfFriends > 0) {
			while (iterator.hasNext()) {
				try {
					JSONObject friend = data.getJSONObject(iterator.next());
					Msc$MscUser parsedFacebookFriend = Msc$MscUser
							.parseFacebookFriend(friend);
					friends.add(parsedFacebookFriend);
				} catch (Exception e) {
					// A failure on any one entry, such as a value that is not a JSON object,
					// abandons the whole list. The listener gets an error and no partial result.
					Log.e(Msc.TAG, "Error building dapi response", e);
					mListener.onError(mErrorCode, "Friends request failed");
					return;
				}
			}
		}

		mListener.onRequestComplete(friends);
	}

	/**
	 * The incoming error code is ignored. The listener receives the code fixed at construction
	 * together with the supplied message.
	 */
	@Override
	public void onError(int errorCode, String message, DAPIResponse content) {
		Log.e(Msc.TAG, "Error Connecting to DAPI in Social Graph");
		mListener.onError(mErrorCode, message);
	}

}
