/*
 * Parses a DAPI friend-requests response, whose data is a JSON array, into Msc$MscFriendRequest
 * objects and passes them to a listener wrapped in SafeSocialResponseListener. Only a non-empty
 * result counts as success. Every other outcome reaches the listener's onError with the
 * constructor's error code.
 */
package com.meldelix.api;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SafeSocialResponseListener;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Msc$FriendRequestsResponseHandler implements ResponseListener<DAPIResponse> {
	final Msc msc;
	private final SocialUtil.SocialResponseListener<List<Msc$MscFriendRequest>> mListener;
	private final int mErrorCode;

	public Msc$FriendRequestsResponseHandler(Msc msc,
			SocialUtil.SocialResponseListener<List<Msc$MscFriendRequest>> listener,
			int errorCode) {
		this.msc = msc;
		mErrorCode = errorCode;
		mListener = new SocialUtil.SafeSocialResponseListener<List<Msc$MscFriendRequest>>(
				listener);
	}

	@Override
	public void onSuccess(int responseCode, Header[] headers,
			DAPIResponse content) {
		// Verify response
		if (content == null || !content.isSuccess()) {
			Log.e(Msc.TAG, "DAPI Friend Requests call request failed: "
					+ (content == null ? null : content.getMsg()));
			mListener
					.onError(mErrorCode,
							"Friend Requests request failed - content null or result is failure");
			return;
		}

		Log.d(Msc.TAG, "onsuccess, responseCode: " + responseCode);
		Log.d(Msc.TAG, "onsuccess, content: " + content);
		
		JSONArray data = null;
		try {
			// The raw data is parsed as an array here. Text that is not a JSON array throws
			// JSONException and fails the request.
			data = new JSONArray(content.getData());
		} catch (JSONException e) {
			Log.e(Msc.TAG, "Missing data element from DAPI response");
			mListener.onError(mErrorCode, "Friend Requests request failed");
			return;
		}

		List<Msc$MscFriendRequest> requests = new ArrayList<Msc$MscFriendRequest>();

		// Elements that are not JSON objects are skipped without notice. For [{"zid":"1"}, 5], one
		// request is built and the number is dropped.
		for (int i = 0; i < data.length(); i += 1) {
			JSONObject data_i = data.optJSONObject(i);
			if (data_i != null) {
				Msc$MscFriendRequest request = Msc$MscFriendRequest.fromJSON(data_i);
				requests.add(request);
			}
		}

		// Unlike the handlers that read a keyed data object, an empty result is treated as an
		// error here. Both [] and an array holding no objects report "Failed to parse friend
		// requests."
		if (!requests.isEmpty()) {
			mListener.onRequestComplete(requests);
		} else {
			mListener.onError(mErrorCode, "Failed to parse friend requests.");
		}
	}

	@Override
	public void onError(int errorCode, String message, DAPIResponse content) {
		Log.e(Msc.TAG, "Error Connecting to DAPI in Social Graph");
		mListener.onError(mErrorCode, message);
	}

}
