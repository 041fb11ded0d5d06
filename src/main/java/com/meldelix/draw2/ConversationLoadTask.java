/*
 * Background task that runs the adapter's loadConversations, routing results through a
 * ConversationLoadResultHandler and keeping the completion runnable for the refresh finish.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;

class ConversationLoadTask extends ZAsyncTask<Void, Void, Void> {
	final ConversationListAdapter adapter;
	final Runnable runnable;

	ConversationLoadTask(ConversationListAdapter adapter , Runnable runnable) {
		this.adapter = adapter;
		this.runnable = runnable;
	}

	@Override
	protected Void doInBackground(Void... params) {
		adapter.loadConversations(new ConversationLoadResultHandler(this));
		return null;
	}
}
