/*
 * Click listener that forwards a tap on the liked cell to the header's ProfileHeaderListener.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.UserProfileHeader;

/**
 * Tells the header's listener that its liked cell was tapped.
 */
public class LikedClickListener implements View.OnClickListener {
    final UserProfileHeader header;

    public LikedClickListener(UserProfileHeader header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        // Looked up on every click, so a listener set later is used; with none set, the tap is
        // ignored.
        ProfileHeaderListener listener = header.getListener();
        if (listener != null) {
            listener.onLikesClicked();
        }
    }
}
