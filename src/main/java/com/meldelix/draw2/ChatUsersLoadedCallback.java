/*
 * Second stage of the network conversation load: keeps the loaded users the app helper reports as
 * eligible opponents, sorts them newest conversation first with ConversationUserComparator, and
 * hands the list to the callback stored in the originating handler.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ChatUsersLoadedCallback implements SMUserCacheModel.GetMultipleUserVOsCallback {
	final ChatUsersCompletionHandler handler;

	ChatUsersLoadedCallback(ChatUsersCompletionHandler handler) {
		this.handler = handler;
	}

	@Override
	public void completion(Set<SMUserVO> results) {
		// No results means no delivery; if every user is ineligible an empty list is still
		// delivered.
		if (!results.isEmpty()) {
			MatchEligibilityChecker eligibilityChecker = SomethingApplication.getAppHelper();
			
			List<SMUserVO> finalOpponents = new ArrayList<SMUserVO>();
			Iterator<SMUserVO> userIterator = results.iterator();
			while (userIterator.hasNext()) {
				SMUserVO user = userIterator.next();
				if (eligibilityChecker.isEligibleOpponent(user.getUserId())) {
					finalOpponents.add(user);
				}
			}
			Collections.sort(finalOpponents, new ConversationUserComparator(handler.adapter));
			handler.callback.onConversationsLoaded(finalOpponents);
		}
	}
}
