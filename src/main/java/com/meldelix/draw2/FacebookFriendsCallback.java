/*
 * Handles the response to the asynchronous friends request. It reads the returned users, collects
 * their Facebook ids and asks the Zids service to map them to app users, handing the rest of the
 * work to FacebookFriendsSyncListener. Every path that stops here posts a FriendsRefreshedEvent
 * with null instead, so anything waiting on the refresh is released. Only the null-graph paths
 * also report the response to the listener.
 */
package com.meldelix.draw2;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.meldelix.api.Zids;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.draw2.app.SomethingApplication;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

class FacebookFriendsCallback implements Request.Callback {
	final FacebookManager manager;
	final FacebookCallback listener;
	
	FacebookFriendsCallback(FacebookManager facebookManager, FacebookCallback facebookListener) {
		this.manager = facebookManager;
		this.listener = facebookListener;
	}

	public void onCompleted(Response originalResponse) {
		GraphMultiResult resp = originalResponse.getGraphObjectAs(GraphMultiResult.class);
		// If resp or its data is null, the listener is told the response's result and an empty
		// FriendsRefreshedEvent is posted.
		if (resp != null) {
			GraphObjectList<GraphObject> d = resp.getData();
			if (d != null) 
			{
				List<GraphUser> friends = d.castToListOf(GraphUser.class);
				if (friends == null) {
					SomethingApplication.getEventBus().post(new FriendsRefreshedEvent(null));
				} else {
					final String[] fbIds = new String[friends.size()];
					for (int i = 0; i < friends.size(); i++) {
						GraphUser user = friends.get(i);
						fbIds[i] = user.getId();
					}
					// With no friends, such as an empty data array, the map call is skipped and
					// the listener is not called on this path.
					if (fbIds.length == 0) {
						SomethingApplication.getEventBus().post(new FriendsRefreshedEvent(null));
					} else {
						// The sync listener keeps the friends list and the original response, so
						// the listener hears of success only after the mapped users are loaded.
						Zids.getSharedInstance(SomethingApplication.getAppContext(), SomethingApplication.getAppId()).map(SNID.Facebook, new JSONArray(Arrays.asList(fbIds)), new FacebookFriendsSyncListener(this, friends, originalResponse));
					}
				}
			} else {
				manager.handleResponse(originalResponse, "getUserFriends", listener);
				SomethingApplication.getEventBus().post(new FriendsRefreshedEvent(null));
			}
		} else {
			manager.handleResponse(originalResponse, "getUserFriends", listener);
			SomethingApplication.getEventBus().post(new FriendsRefreshedEvent(null));
		}
	}

}
