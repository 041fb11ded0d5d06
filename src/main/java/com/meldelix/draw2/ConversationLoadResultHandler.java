/*
 * Moves each load result off the worker thread by posting a ConversationListUpdater for its task
 * to the adapter's main handler.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserVO;

import java.util.List;

class ConversationLoadResultHandler implements ConversationListCallback {
	final ConversationLoadTask task;

	ConversationLoadResultHandler(ConversationLoadTask task) {
		this.task = task;
	}

	@Override
	public void onConversationsLoaded(List<SMUserVO> users) {
		task.adapter.mainHandler.post(new ConversationListUpdater(this , users));
	}
}
