/*
 * Second step of a lookup by username. For every zid found in the first step, it reads that zid's
 * player id from the response and adds a profile request for it to the shared request list, then
 * starts the sequential profile fetch. A transport error or an empty request list ends the lookup
 * with an empty set, so the username callback is always answered.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.UserService;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class SMUserCacheModelUsernamePlayerIdsListener implements ResponseListener<DAPIResponse>
{

	/**
	 * Owner of the shared state: the zids to look up, the profile request list, the requested
	 * usernames and the final callback.
	 */
	final SMUserCacheModelUsernameZidsListener zidsListener;


	SMUserCacheModelUsernamePlayerIdsListener(SMUserCacheModelUsernameZidsListener outer)
	{
		this.zidsListener = outer;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, DAPIResponse response)
	{
		JSONObject jsonObject = response.getResponse();
		if (jsonObject != null)
		{
			JSONObject errorObject = null;
			// With an error object no requests are added, so the lookup goes on only with requests
			// already in the list.
			if (jsonObject.has("error"))
				errorObject = jsonObject.optJSONObject("error");
			if (errorObject == null)
			{
				JSONArray calls = jsonObject.optJSONArray("calls");
				// Assumes the response has calls and a list. A missing array throws here rather
				// than being skipped.
				JSONObject call = calls.optJSONObject(0);
				JSONObject data = call.optJSONObject("data");
				if (data != null)
				{
					JSONArray dataList = data.optJSONArray("list");
					JSONObject listData = dataList.optJSONObject(0);
					if (listData != null)
					{
						JSONObject playerIdsDict = listData.optJSONObject("playerIds");
						if (playerIdsDict != null)
						{
							// The path read is
							// calls[0].data.list[0].playerIds[appId][zid].playerId; entries under
							// any other app id are ignored.
							JSONObject playerIdsForApp = playerIdsDict.optJSONObject(SomethingApplication.getAppId());
							if (playerIdsForApp != null)
							for (String zid : (Set<String>) zidsListener.zidsToFetch)
							{
								// Skips the zid if its entry is missing.
								JSONObject playerIdsForZid = playerIdsForApp.optJSONObject(zid);
								if (playerIdsForZid == null)
									continue;
								String playerId = playerIdsForZid.optString("playerId");
								// A zid whose entry has no player id adds no request, so fewer
								// profiles may be fetched than zids were found.
								if (playerId != null && !playerId.isEmpty())
									zidsListener.usersToFetch.add(new UserService.GetUserProfileByZid(playerId));
							}
						}
					}
				}
			} else
			{
				errorObject.optString("type");
			}
		}
		// When no player ids were found the username callback gets an empty set.
		if (!zidsListener.usersToFetch.isEmpty())
			zidsListener.userCache.sequentiallyFetchUsers(zidsListener.usersToFetch, new SMUserCacheModelUsernameProfilesFetchedCallback(this));
		else if (zidsListener.callback != null)
			zidsListener.callback.completion(new HashSet<SMUserVO>());
	}

	@Override
	public void onError(int statusCode, String responseBody, DAPIResponse response)
	{
		// The username callback gets an empty set on this path.
		Log.e(SMUserCacheModel.LOG_TAG, "Failed to get playerIds for zids: " + responseBody);
		if (zidsListener.callback != null)
			zidsListener.callback.completion(new HashSet<SMUserVO>());
	}
}
