/*
 * Tap handler that starts GameActivity from the fragment's activity with
 * GameActivity.GAME_FREE_DRAW as the game to open; no match or opponent is passed.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.ui.creategame.CreateGameFragment;

/**
 * Opens the game board for a drawing outside any match.
 */
public class CreateFreeDrawClickListener implements View.OnClickListener {
    final CreateGameFragment fragment;

    public CreateFreeDrawClickListener(CreateGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GameActivity.showGame(fragment.getActivity(), GameActivity.GAME_FREE_DRAW);
    }
}
