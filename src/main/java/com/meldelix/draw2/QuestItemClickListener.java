/*
 * Item click handler for the quest list fragment. Its onItemClick is empty, so tapping a quest row
 * has no effect.
 */
package com.meldelix.draw2;

import android.view.View;
import android.widget.AdapterView;

import com.meldelix.draw2.ui.quests.QuestListFragment;

public class QuestItemClickListener implements AdapterView.OnItemClickListener {
	final QuestListFragment listFragment;

	public QuestItemClickListener(QuestListFragment fragment) {
		this.listFragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View item, int position, long rowId) {
		// item clicks are ignored
	}
}
