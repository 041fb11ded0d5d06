package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.invite.InviteMainFragment;

/**
 * Click handler of the contacts cell: the invite fragment picks a contact to invite.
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
