/*
 * First stage of the network conversation load: takes the ids the current user chats with, keeps
 * those for which the adapter's chat model has a last chat item, and asks the user cache to load
 * their profiles into a ChatUsersLoadedCallback.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserCacheModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ChatUsersCompletionHandler implements UserIdsListener {
	final ConversationListAdapter adapter;
	final SMUserCacheModel model;
	final ConversationListCallback callback;

	ChatUsersCompletionHandler(ConversationListAdapter adapter , SMUserCacheModel model , ConversationListCallback callback) {
		this.adapter = adapter;
		this.model = model;
		this.callback = callback;
	}

	@Override
	public void onComplete(Set<String> oppZids) {
		// An empty set stops here, so no second list is delivered.
		if (!oppZids.isEmpty()) {
			Set<String> zidsWithChat = new HashSet<String>();
			Iterator<String> zidIterator = oppZids.iterator();
			while (zidIterator.hasNext()) {
				String userZid = zidIterator.next();
				if (adapter.chatModel.lastChatItemWithUser(userZid) != null) {
					zidsWithChat.add(userZid);
				}
			}
			model.getUsers(zidsWithChat, new ChatUsersLoadedCallback(this));
		}
	}
}
