/*
 * Rebinds the fragment adapter's chat model to the current user id, then starts a refresh, so the
 * reload binds and sorts against the fresh model.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.chat.ConversationListFragment;

public class ConversationListReloader implements Runnable {
	final ConversationListFragment fragment;

	public ConversationListReloader(ConversationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		ConversationListFragment.getAdapter(fragment).loadChatModel();
		ConversationListFragment.getAdapter(fragment).refresh(true);
	}
}
