/*
 * Click handler that opens the Facebook invite flow when AppCredentials reports a Facebook
 * connection, and otherwise calls refresh on the invite fragment, so the same control serves both
 * states.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.invite.InviteMainFragment;

public class InviteFacebookToggleListener implements View.OnClickListener {
    final InviteMainFragment fragment;

    public InviteFacebookToggleListener(InviteMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (AppCredentials.SHARED_INSTANCE.isFacebookConnected()) {
            InviteMainFragment.openFacebookInvite(this.fragment);
        } else {
            InviteMainFragment.refresh(this.fragment);
        }
    }
}
