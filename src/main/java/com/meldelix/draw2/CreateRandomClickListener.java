/*
 * Tap handler that asks the match list model to create a random match and show it from the
 * fragment's activity; nothing here waits for the outcome.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.ui.creategame.CreateGameFragment;

/**
 * Starts a game with a random opponent.
 */
public class CreateRandomClickListener implements View.OnClickListener {
    final CreateGameFragment fragment;

    public CreateRandomClickListener(CreateGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SomethingApplication.getDataManager().getMatchListModel()
                .createAndShowRandomMatch(fragment.getActivity(), false, null);
    }
}
