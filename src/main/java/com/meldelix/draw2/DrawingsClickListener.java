/*
 * Forwards a tap to the header's listener. The listener is fetched at click time, so one set after
 * construction is used, and with no listener the tap does nothing.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.UserProfileHeader;

/**
 * Tells the header's listener that its drawings cell was tapped.
 */
public class DrawingsClickListener implements View.OnClickListener {
    final UserProfileHeader header;

    public DrawingsClickListener(UserProfileHeader header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        ProfileHeaderListener listener = header.getListener();
        if (listener != null) {
            listener.onDrawingsClicked();
        }
    }
}
