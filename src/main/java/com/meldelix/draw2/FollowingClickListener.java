/*
 * Forwards a tap on the header's following cell to the header's listener.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.UserProfileHeader;

/**
 * Tells the header's listener that its following cell was tapped.
 */
public class FollowingClickListener implements View.OnClickListener {
    final UserProfileHeader header;

    public FollowingClickListener(UserProfileHeader header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        // The listener is looked up on every tap; while it is null the tap is ignored, and a
        // listener set later takes effect at once.
        ProfileHeaderListener listener = header.getListener();
        if (listener != null) {
            listener.onFollowingClicked();
        }
    }
}
