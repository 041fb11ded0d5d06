/*
 * Orders users newest conversation first by the creation time of each one's last chat item,
 * falling back to the users' own ordering on equal times.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.chat.SMChatItemVO;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.Comparator;

public class ConversationUserComparator implements Comparator {
	final ConversationListAdapter adapter;

	public ConversationUserComparator(ConversationListAdapter adapter) {
		this.adapter = adapter;
	}

	public int compare(Object obj1, Object obj2) {
		SMUserVO user1 = (SMUserVO) obj1;
		SMUserVO user2 = (SMUserVO) obj2;
		return this.compareByLastMessage(user1, user2);
	}

	public int compareByLastMessage(SMUserVO user1, SMUserVO user2) {
		SMChatItemVO chat1 = adapter.chatModel.lastChatItemWithUser(user1.getUserId());
		SMChatItemVO chat2 = adapter.chatModel.lastChatItemWithUser(user2.getUserId());
		// A user without a chat item compares equal to anyone.
		if (chat1 == null || chat2 == null) {
			return 0;
		}

		if (chat1.getCreationTime() == chat2.getCreationTime()) {
			return user1.compareTo(user2);
		}
		// Times 5 and 9 give 1 here, placing the user at 9 first.
		if (chat1.getCreationTime() < chat2.getCreationTime()) {
			return 1;
		}
		return -1;
	}
}
