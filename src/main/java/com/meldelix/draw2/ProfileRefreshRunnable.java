/*
 * Runnable that calls bindViews on the profile fragment's header each time it runs, refreshing the
 * header views.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.profile.ProfileFragment;

public class ProfileRefreshRunnable implements Runnable {
    final ProfileFragment fragment;

    public ProfileRefreshRunnable(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ProfileFragment.getProfileHeader(this.fragment).bindViews();
    }
}
