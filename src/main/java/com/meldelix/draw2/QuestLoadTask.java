/*
 * Async task that builds the quest list adapter in doInBackground and attaches it to the
 * fragment's list view in onPostExecute. The untyped Object methods only forward to the typed
 * helpers below.
 */
package com.meldelix.draw2;

import android.content.Context;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.ui.quests.QuestListFragment;

public class QuestLoadTask extends ZAsyncTask {
	final QuestListFragment fragment;
	final Context context;

	public QuestLoadTask(QuestListFragment fragment, Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object[] arguments) {
		// The arguments are cast to Void[] and never read; the result is always null.
		return loadQuests((Void[]) arguments);
	}

	@Override
	protected void onPostExecute(Object result) {
		showAdapter((Void) result);
	}

	protected Void loadQuests(Void... args) {
		// Creates the adapter and fills it with the fragment's quest model before any list view
		// receives it.
		QuestListFragment.setAdapter(this.fragment, new QuestListAdapter(this.context));
		QuestListFragment.getAdapter(this.fragment).setQuestList(QuestListFragment.getQuestListModel(this.fragment));
		return null;
	}

	protected void showAdapter(Void v) {
		// Runs after loadQuests has stored and filled the adapter, so the list view gets an
		// adapter that is already populated.
		QuestListFragment.getListView(this.fragment).setAdapter(QuestListFragment.getAdapter(this.fragment));
	}

}
