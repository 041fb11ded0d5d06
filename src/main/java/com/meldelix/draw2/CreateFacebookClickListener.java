/*
 * Starts the Facebook friend picker for a result under CREATE_GAME_CALLBACK, so the hosting
 * activity gets the outcome in onActivityResult and can react when a game was started.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.creategame.CreateGameActivity;
import com.meldelix.draw2.ui.creategame.CreateGameFragment;
import com.meldelix.draw2.ui.creategame.CreateGameFacebookActivity;

/**
 * Opens the Facebook friends who play; a game started there closes the create-game screen.
 */
public class CreateFacebookClickListener implements View.OnClickListener {
    final CreateGameFragment fragment;

    public CreateFacebookClickListener(CreateGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Started from the fragment's activity, so the fragment has to be attached when tapped for
        // getActivity to be non-null.
        fragment.getActivity().startActivityForResult(new Intent(fragment.getActivity(), CreateGameFacebookActivity.class), CreateGameActivity.CREATE_GAME_CALLBACK);
    }
}
