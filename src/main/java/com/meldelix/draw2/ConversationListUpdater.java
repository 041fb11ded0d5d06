/*
 * Main-thread step of a load: swaps the delivered list into the task's adapter before finishing
 * the refresh with the task's completion runnable.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserVO;

import java.util.List;

class ConversationListUpdater implements Runnable {
	final ConversationLoadResultHandler handler;
	final List<SMUserVO> users;
	
	ConversationListUpdater(ConversationLoadResultHandler handler , List<SMUserVO> users) {
		this.handler = handler;
		this.users = users;
	}
	
	@Override
	public void run() {
		handler.task.adapter.users = users;
		handler.task.adapter.finishRefreshAsync(handler.task.runnable);
	}
}
