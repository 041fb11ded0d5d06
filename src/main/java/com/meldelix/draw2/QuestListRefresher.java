/*
 * Runnable that tells the quest list fragment's adapter that its data changed, so the list
 * redraws. It does nothing if the adapter has not been created yet.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.quests.QuestListFragment;

public class QuestListRefresher implements Runnable {
	final QuestListFragment fragment;

	public QuestListRefresher(QuestListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (QuestListFragment.getAdapter(this.fragment) != null) {
			QuestListFragment.getAdapter(this.fragment).notifyDataSetChanged();
		}
	}
}
