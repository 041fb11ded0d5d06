/*
 * Refreshes the match list in the background. Then, on the main thread, it rebuilds the adapter
 * rows with the current daily item and guess challenge, notifies the list, ends the
 * pull-to-refresh indicator and restarts polling.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.match.SMMatchVO;

import java.util.ArrayList;

class RefreshListTask extends ZAsyncTask<Void, Void, Void> {
	final TurnsFragment fragment;

	RefreshListTask(TurnsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(Void... params) {
		fragment.matchList.refreshLists();

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// The my-turn list is copied, so appending the suggested match leaves the model's own list
		// unchanged.
		ArrayList<SMMatchVO> arrayList = new ArrayList<SMMatchVO>(fragment.matchList.getMyTurns());

		if (fragment.matchList.hasSuggestedMatch()) {
			arrayList.add(fragment.matchList.getSuggestedMatch());
		}

		// The adapter is null before LoadDataTask runs and after onDestroy, and then all UI work
		// is skipped.
		if(fragment.adapter != null) {
			if(fragment.adapter != null) {
				fragment.adapter.rebuildItems(arrayList, fragment.matchList.getTheirTurns(), fragment.currentDailyItem(), fragment.currentGuessChallenge());
				fragment.adapter.notifyDataSetChanged();
			}
			fragment.listView.onRefreshComplete();
			fragment.startPolling();
		}
	}
}
