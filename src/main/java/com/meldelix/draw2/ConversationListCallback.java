/*
 * Receives an ordered list of conversation opponents each time a load stage finishes.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserVO;

import java.util.List;

interface ConversationListCallback {
	void onConversationsLoaded(List<SMUserVO> users);
}
