/*
 * Takes the Zids mapping of Facebook ids to app users and updates the user cache. Friends whose
 * graph entry says the app is installed are collected and then loaded by Facebook id. The rest are
 * added to the cache with an fbStatus of 1 and the app user id found in the mapping. Either
 * outcome ends in a FriendsRefreshedEvent: it is posted here on error, or by UsersLoadedCallback
 * after loading.
 */
package com.meldelix.draw2;

import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class FacebookFriendsSyncListener implements SocialResponseListener {
	final FacebookFriendsCallback parent;
	final private List friends;
	final Response response;
	
	FacebookFriendsSyncListener(FacebookFriendsCallback parentCallback, List friendsGraphs, Response facebookResponse) {
		this.parent = parentCallback;
		this.friends = friendsGraphs;
		this.response = facebookResponse;
	}

	@Override
	public void onRequestComplete(Object object) {
		processFriends((ArrayList<Friend>) object);
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		// On a mapping error only the event is posted, and the original listener gets no call.
		SomethingApplication.getEventBus().post(new FriendsRefreshedEvent(null));
	}

	public void processFriends(ArrayList<Friend> mapped) {
		SMUserCacheModel uM = SomethingApplication.getDataManager().getUserCacheModel();
		// Facebook ids of friends reported as having the app installed
		final Set<String> fbIds = new HashSet<String>();
		
		for (Iterator<GraphUser> fIt = friends.iterator(); fIt.hasNext(); ) 
		{
			GraphUser user = fIt.next();
			String fbId = user.getId();
			
			Object installed = user.getProperty("installed");
			// Only a Boolean true counts; a missing or non-Boolean installed value takes the else
			// path.
			if (installed instanceof Boolean && (Boolean) installed) {
				fbIds.add(fbId);
			} else {
				String userId = null;
				// When several mapped entries share this id, userId ends as the first one not in
				// the cache, or as the last match if all are cached.
				for (Friend friend : mapped) {
					if (friend.mSNUID != null && friend.mSNUID.equalsIgnoreCase(fbId)) 
					{
						userId = friend.mZid;
						// stop at the first mapped user that is not cached yet
						if (!uM.containsItemByKey(userId)) 
						{
							break;
						}
					}
				}
				
				SMUserVO vo = new SMUserVO();
				vo.setFbId(fbId);
				vo.setFbStatus(1);
				vo.setUserId(userId);
				
				vo.setDisplayName(user.getName());
				uM.addItem(vo);
			}
		}
		
		parent.manager.logFriendCounts(friends == null ? 0 : friends.size(), fbIds.size());
		
		uM.syncLocal();
		
		SomethingApplication.getDataManager().getUserCacheModel().getUsersByFBID(fbIds, new UsersLoadedCallback(this, uM));
	}
}
