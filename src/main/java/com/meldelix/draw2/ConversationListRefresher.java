/*
 * Main-thread step for load-more: sets the adapter's reloading flag, then finishes the refresh
 * with the given completion runnable.
 */
package com.meldelix.draw2;

class ConversationListRefresher implements Runnable {
	final ConversationListAdapter adapter;
	final Runnable runnable;

	ConversationListRefresher(ConversationListAdapter adapter , Runnable runnable) {
		this.adapter = adapter;
		this.runnable = runnable;
	}

	@Override
	public void run() {
		adapter.reloading = true;
		adapter.finishRefresh(runnable);
	}
}
