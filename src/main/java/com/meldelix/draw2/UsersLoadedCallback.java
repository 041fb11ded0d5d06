/*
 * Finishes the friends refresh once the installed friends are loaded from the cache by Facebook
 * id.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserCacheModel.GetMultipleUserVOsCallback;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.Iterator;
import java.util.Set;

class UsersLoadedCallback implements GetMultipleUserVOsCallback {
	final private FacebookFriendsSyncListener parent;
	final private SMUserCacheModel uM;

	UsersLoadedCallback(FacebookFriendsSyncListener parentListener, SMUserCacheModel cacheModel) {
		this.parent = parentListener;
		this.uM = cacheModel;
		
	}

	@Override
	public void completion(Set<SMUserVO> result) {
		int newUsers = 0;
		for (Iterator<SMUserVO> lIt = result.iterator(); lIt.hasNext(); ) {
			SMUserVO user = lIt.next();
			
			// Each loaded user gets fbStatus 2, and users reporting isNew are counted, so three
			// loaded users of whom one is new set the friend count to 1.
			user.setFbStatus(2);
			
			if (user.isNew()) {
				newUsers++;
			}
		}
		
		parent.parent.manager.setFriendCount(newUsers);

		// Runs after the loop, so the fbStatus changes are made before the cache is synced.
		uM.syncLocal();
		
		// Reports using the original Facebook response, then posts the refresh event that
		// SocialPushNotificationManager waits for.
		parent.parent.manager.handleResponse(parent.response, "getUserFriends", parent.parent.listener);
		SomethingApplication.getEventBus().post(new FriendsRefreshedEvent(null));
	}
}
