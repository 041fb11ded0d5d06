package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.invite.InviteMainFragment;

/**
 * Click handler that only dismisses the invite fragment.
 */
public class InviteButtonClickListener implements View.OnClickListener {
    final InviteMainFragment fragment;

    public InviteButtonClickListener(InviteMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        InviteMainFragment.dismiss(this.fragment);
    }
}
