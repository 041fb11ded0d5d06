/*
 * Click handler that opens the invite screen for a result, with
 * CreateGameActivity.CREATE_GAME_CALLBACK as the request code, so the hosting activity can
 * recognise the answer when it returns.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.creategame.CreateGameActivity;
import com.meldelix.draw2.ui.creategame.CreateGameFragment;
import com.meldelix.draw2.ui.invite.InviteMainActivity;

/**
 * Opens the invitations to friends from the contacts; a game started there closes the create-game screen.
 */
public class CreateContactListClickListener implements View.OnClickListener {
    final CreateGameFragment fragment;

    public CreateContactListClickListener(CreateGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The activity, not the fragment, starts the screen, so the result is delivered to the
        // activity's onActivityResult.
        fragment.getActivity().startActivityForResult(new Intent(fragment.getActivity(), InviteMainActivity.class), CreateGameActivity.CREATE_GAME_CALLBACK);
    }
}
