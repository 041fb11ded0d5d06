/*
 * Loads a TurnsFragment's match list, daily content and guess challenge models in the background
 * and builds its adapter once, then on the main thread attaches the adapter and a pull-to-refresh
 * listener, starts polling and hides the loading view. Each field is filled only while still null,
 * so a later run reuses what an earlier one set.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;

class LoadDataTask extends ZAsyncTask<Void, Void, Void> {
	final TurnsFragment fragment;

	LoadDataTask(TurnsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(Void... params) {

		if(fragment.matchList == null) {
			fragment.matchList = SomethingApplication.getDataManager().getMatchListModel();
		}

        if(fragment.dailyContentModel == null) {
            fragment.dailyContentModel = SomethingApplication.getDataManager().getDailyContentModel();
        }

        if(fragment.guessChallengeModel == null) {
            fragment.guessChallengeModel = SomethingApplication.getDataManager().getGuessChallengeModel();
        }

        // matchList must already be set here, because rebuildItems reads both turn lists from it.
        if(fragment.adapter == null) {
            fragment.adapter = new MatchListAdapter(fragment.getActivity());
            fragment.adapter.rebuildItems(fragment.matchList.getMyTurns(),
                    fragment.matchList.getTheirTurns(), fragment.currentDailyItem(), fragment.currentGuessChallenge());
        }

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		// onDestroy sets listView to null, so nothing is attached once the view is gone.
		if(fragment.listView != null) {
            fragment.listView.setAdapter(fragment.adapter);

            fragment.listView.setOnRefreshListener(new PullRefreshListener(this));

            fragment.startPolling();
		    fragment.loadingView.setVisibility(View.GONE);
        }
    }
}
