/*
 * Runnable wrapper for bindViews, posted by the header's loader tasks to its handler.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.UserProfileHeader;

/**
 * Redraws a profile header's name, picture and counts on the main thread.
 */
class ProfileHeaderBindRunnable implements Runnable {
    final UserProfileHeader header;

    ProfileHeaderBindRunnable(UserProfileHeader header) {
        this.header = header;
    }

    @Override
    public void run() {
        header.bindViews();
    }
}
