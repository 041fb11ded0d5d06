/*
 * Runnable that, when run, fetches the chat model for the signed-in user's id and asks it to join
 * a chat with the stored user's id; the lookup happens at run time, not at construction.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.chat.SMChatModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.chat.ChatUserSearchFragment;

public class ChatJoinTask implements Runnable {
	final ChatUserSearchFragment fragment;
	final SMUserVO user;

	public ChatJoinTask(ChatUserSearchFragment fragment, SMUserVO user) {
		this.fragment = fragment;
		this.user = user;
	}

	@Override
	public void run() {
		SMChatModel model = SomethingApplication.getDataManager().getChatModel(AppCredentials.mGetUserId());
		model.joinChat(user.getUserId());
	}
}
