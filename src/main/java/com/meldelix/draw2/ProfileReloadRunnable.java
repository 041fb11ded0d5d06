/*
 * Runnable with the same effect as ProfileRefreshRunnable: each run calls bindViews on the held
 * profile fragment's header.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.profile.ProfileFragment;

public class ProfileReloadRunnable implements Runnable {
    final ProfileFragment fragment;

    public ProfileReloadRunnable(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ProfileFragment.getProfileHeader(this.fragment).bindViews();
    }
}
