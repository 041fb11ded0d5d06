/*
 * Listener for creating a match from user search. It forwards progress messages to the activity's
 * loading view and, when creation ends, hides that view. It finishes the activity with result 1
 * only when a match came back.
 */
package com.meldelix.draw2;

import android.app.Activity;

import com.meldelix.draw2.model.match.SMMatchListModel$ShowMatchListener;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.ui.creategame.CreateGameUserSearchFragment;

/**
 * Once the new match shows, the search screen closes with result 1, which closes the create-game
 * screen behind it too.
 */
public class CreateMatchCallback implements SMMatchListModel$ShowMatchListener {
    final CreateGameUserSearchFragment fragment;
    final Activity activity;

    public CreateMatchCallback(CreateGameUserSearchFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onComplete(SMMatchVO match) {
        // The instanceof check lets activities without a loading view use this callback. The view
        // is hidden on every completion, including a null match.
        if (activity instanceof LoadingView) {
            ((LoadingView) activity).hideProgress();
        }
        // A null match leaves the activity open.
        if (match != null) {
            activity.setResult(1);
            activity.finish();
        }
    }

    @Override
    public void showProgress(String message) {
        if (activity instanceof LoadingView) {
            ((LoadingView) activity).setProgressMessage(message);
        }
    }
}
