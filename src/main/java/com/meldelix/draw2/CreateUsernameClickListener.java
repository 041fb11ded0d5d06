/*
 * Opens the username search for a result under CREATE_GAME_CALLBACK. CreateMatchCallback finishes
 * that search screen with result 1 when a match is made, and the hosting activity receives that
 * result.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.creategame.CreateGameActivity;
import com.meldelix.draw2.ui.creategame.CreateGameFragment;
import com.meldelix.draw2.ui.creategame.CreateGameUserSearchActivity;

/**
 * Opens the search of players by username; a game started there closes the create-game screen.
 */
public class CreateUsernameClickListener implements View.OnClickListener {
    final CreateGameFragment fragment;

    public CreateUsernameClickListener(CreateGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Uses the same request code as the other create options, so the host handles all their
        // results in one place.
        fragment.getActivity().startActivityForResult(new Intent(fragment.getActivity(), CreateGameUserSearchActivity.class), CreateGameActivity.CREATE_GAME_CALLBACK);
    }
}
