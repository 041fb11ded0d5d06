/*
 * Fragment that shows the turns list. When it is visible and has a view, LoadDataTask loads the
 * models and the adapter. RefreshListTask then keeps the list current, run on resume, on
 * visibility, on bus events (refresh, match removed, nudge done, daily draw or guess done), while
 * a 20-second poll swaps in suggested games. Its fields are shared with those tasks and listeners,
 * which read and write them directly. onDestroy cancels the poll and detaches the adapter. Ads
 * stay off until the turns tutorial is complete or dismissed.
 */
package com.meldelix.draw2;

import com.squareup.otto.Subscribe;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.ads.SMAdManager.AdType;
import com.meldelix.draw2.ads.SMAdManager.AdZone;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventNudgeOpponent;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.daily.DSDailyContentModel;
import com.meldelix.draw2.model.daily.DSDailyItem;
import com.meldelix.draw2.model.guess.DSGuessChallengeItemVO;
import com.meldelix.draw2.model.guess.DSGuessChallengeModel;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.SMTextView;

import java.util.Timer;

public class TurnsFragment extends BannerAdFragment   {
	private static final String TAG = TurnsFragment.class.getSimpleName();

	PullToRefreshListView listView;
	SMMatchListModel matchList;
	DSDailyContentModel dailyContentModel;
    DSGuessChallengeModel guessChallengeModel;
    /**
     * Null until LoadDataTask builds it, and null again after onDestroy; the tasks check it before
     * use.
     */
    MatchListAdapter adapter;

	View loadingView;
	/**
	 * Replaced on each startPolling, and cancelled by onDestroy or by PollTimerTask once the
	 * activity is gone.
	 */
	Timer pollTimer;

    /**
     * Set when a daily draw or guess completes, so currentDailyItem offers no item; cleared on
     * each resume.
     */
    private boolean dailyDone = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

		// May run before the fragment is attached; the load then waits for onCreateView.
		loadIfNeeded();

		// refreshLists also returns early while matchList is not yet loaded.
		if(visibleToUser) {
			refreshLists();
		}
    }

	public void loadIfNeeded() {
		// matchList is set by LoadDataTask in the background. Until it completes, repeated calls
		// can start more than one load.
		// The adapter is built with the activity as its context, so the view (and the activity) must exist.
		if(visibleToUser && matchList == null && listView != null) {
			LoadDataTask task = new LoadDataTask(this);
			task.execute(SomethingApplication.getWorkerHandler());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.turns_fragment, null);
		listView = (PullToRefreshListView)view.findViewById(R.id.turn_list_view);
		listView.setOnPullEventListener(new LayoutHandler());

		ViewStub loadingStub = (ViewStub)view.findViewById(R.id.loading_stub);
		// Shown until LoadDataTask's onPostExecute hides it after attaching the adapter.
		loadingView = loadingStub.inflate();

		SMTextView loadingText = (SMTextView)loadingView.findViewById(R.id.cell_loading_text);
		ProgressBar spinner = (ProgressBar)loadingView.findViewById(R.id.feed_cell_loading_spinner);

		spinner.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);

		loadingText.setText(LanguageManager.getInstance().getStringById(
				R.string.package_app, R.string.key_app_loading));

		// setTextSize(float) takes scaled pixels, so this is 24 sp.
		loadingText.setTextSize(24);

		loadIfNeeded();

		return view;
	}

	@Override
	public void onDestroy() {

		if(pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}

		// With listView and adapter null, a pending LoadDataTask, RefreshListTask or poll skips
		// its UI work.
		if(listView != null) {
			listView.setAdapter(null);
			listView = null;
			adapter = null;
		}

		super.onDestroy();
	}

	/**
	 * Cancels any previous timer, so only one schedule runs. The first poll comes one full period
	 * after the call.
	 */
	protected void startPolling() {
		if(pollTimer != null) {
			pollTimer.cancel();
		}

		pollTimer = new Timer();
		//poll every 20 seconds
		pollTimer.scheduleAtFixedRate(new PollTimerTask(this), 20 * 1000, 20 * 1000);
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);

		// Ads stay disabled until onTutorialDismissed sees this same key.
		if(!SomethingApplication.getTutorialFlagStore().isComplete("tutorialTurns2")) {
			setAdsEnabled(false);
		}
	}

	@Subscribe
	public void onTutorialDismissed(TutorialDismissedEvent event) {
		if("tutorialTurns2".equals(event.tutorialKey)) {
			setAdsEnabled(true);
		}
	}

	/**
	 * Returns at most one daily item, and only when no daily was completed since the last resume
	 * and the user has 4 or fewer turns pending. It tries the daily guess, then the daily draw,
	 * then the queued guess, skipping any that is null, completed or expired. For example, with 5
	 * my-turn matches it returns null; with 2 turns, an expired daily guess and an open daily
	 * draw, it returns the draw. Needs matchList and dailyContentModel loaded.
	 */
	final DSDailyItem currentDailyItem() {
        DSDailyItem nextItem = null;

        if(!dailyDone && matchList.countOfMyTurn() <= 4) {
            nextItem = dailyContentModel.currentDailyGuess();

            if(nextItem == null || nextItem.isCompleted() || nextItem.hasExpired()) {
                nextItem = dailyContentModel.currentDailyDraw();

                if(nextItem == null || nextItem.isCompleted() || nextItem.hasExpired()) {
                    nextItem = dailyContentModel.currentQueuedGuess();

                    if(nextItem == null || nextItem.isCompleted() || nextItem.hasExpired()) {
                        nextItem = null;
                    }
                }
            }
        }

        return nextItem;
	}

    /**
     * Needs guessChallengeModel loaded by LoadDataTask.
     */
    final DSGuessChallengeItemVO currentGuessChallenge() {
        return guessChallengeModel.currentGuessChallenge();
    }

	@Override
	public void onResume() {
		super.onResume();
        refreshLists();

		SomethingApplication.getEventBus().register(this);

        // Clearing this lets a daily item appear again after each resume.
        dailyDone = false;
	}

	@Subscribe
	public void matchListRefresh(MatchListRefreshEvent event) {
		refreshLists();

		// A refresh event that did not come from a sync also shows the refresh-failed toast.
		if(!event.fromSync) {
			RefreshFailedToast.showRefreshFailed();
		}
	}

	@Subscribe
	public void matchEventRemoved(MatchRemovedEvent event) {
		refreshLists();
	}

	@Subscribe
	public void onNudgeComplete(SMServiceEventNudgeOpponent event) {
		refreshLists();
	}

	@Subscribe
	public void onDailyDrawComplete(DailyDrawCompletedEvent event) {
		dailyDone = true;
		refreshLists();
	}

	@Subscribe
	public void onDailyGuessComplete(DailyGuessCompletedEvent event) {
		dailyDone = true;
		refreshLists();
	}

	/**
	 * Does nothing until LoadDataTask has set matchList, or while the fragment is hidden. If the
	 * signed-in user no longer matches the list's user, matchList is replaced with the data
	 * manager's current model before RefreshListTask runs on it.
	 */
	private void refreshLists() {
        if(matchList != null && visibleToUser) {
            String currentUser = AppCredentials.SHARED_INSTANCE.getUserId();
            String matchListUser = matchList.getUserId();

            // make sure the match list belongs to the current user
            if(!currentUser.equals(matchListUser)) {
                matchList = SomethingApplication.getDataManager().getMatchListModel();
            }

            RefreshListTask task = new RefreshListTask(this);
            task.execute(SomethingApplication.getWorkerHandler());
        }
    }

	@Override
	public String getAdPlacement() {
		return SMAdManager.getInstance().getAdUnitId(AdType.banner, AdZone.matches);
	}

}
