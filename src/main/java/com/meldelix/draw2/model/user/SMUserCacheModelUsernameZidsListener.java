/*
 * First step of a lookup by username. It collects the zids listed in the first call's data array
 * into the shared zid set and, if there are any, asks the cache model for their player ids with a
 * listener that continues the chain. Its fields hold the state the later steps read: the zid set,
 * the list that gathers profile requests, the requested usernames and the final callback.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class SMUserCacheModelUsernameZidsListener implements ResponseListener<DAPIResponse>
{

	final SMUserCacheModel userCache;
	final Set zidsToFetch;
	final List usersToFetch;
	final SMUserCacheModel.GetMultipleUserVOsCallback callback;
	final Set usernames;

	/**
	 * The sets and list are kept by reference and filled in place by this listener and the next
	 * one, so each lookup needs its own collections.
	 */
	SMUserCacheModelUsernameZidsListener(SMUserCacheModel model, Set zids, List profileRequests, SMUserCacheModel.GetMultipleUserVOsCallback usersCallback, Set requestedUsernames)
	{
		userCache = model;
		zidsToFetch = zids;
		usersToFetch = profileRequests;
		callback = usersCallback;
		usernames = requestedUsernames;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, DAPIResponse response)
	{
		JSONObject jsonObject = response.getResponse();
		if (jsonObject != null)
		{
			JSONObject errorObject = null;
			// An error value that is not an object leaves errorObject null, so parsing goes on as
			// if no error were present.
			if (jsonObject.has("error"))
				errorObject = jsonObject.optJSONObject("error");
			if (errorObject == null)
			{
				// Only the first call's data is read. A missing calls array throws.
				JSONArray calls = jsonObject.optJSONArray("calls");
				JSONObject call = calls.optJSONObject(0);
				JSONArray dataArray = call.optJSONArray("data");
				if (dataArray != null)
				{
					for (int i = 0; i < dataArray.length(); i++)
					{
						JSONObject item = dataArray.optJSONObject(i);
						if (item != null)
						{
							String zid = item.optString("zid");
							// optString returns "" for a missing key, so the empty check is what
							// skips entries without a zid.
							if (zid != null && !zid.isEmpty())
								zidsToFetch.add(zid);
						}
					}
				}
			} else
			{
				errorObject.optString("type");
			}
		}
		// When no zids resolve, nothing more is requested and the caller gets an empty set.
		if (!zidsToFetch.isEmpty())
			userCache.getPlayerIdsForZids(zidsToFetch, new SMUserCacheModelUsernamePlayerIdsListener(this));
		else if (callback != null)
			callback.completion(new HashSet<SMUserVO>());
	}

	@Override
	public void onError(int statusCode, String responseBody, DAPIResponse response)
	{
		// On a transport error the caller gets an empty set instead of no answer.
		if (callback != null)
			callback.completion(new HashSet<SMUserVO>());
	}
}
