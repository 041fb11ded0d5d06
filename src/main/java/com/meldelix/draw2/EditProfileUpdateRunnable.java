/*
 * Runnable with the same effect as EditProfileRetryRunnable: each run calls refreshPicture on the
 * held edit-profile fragment.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.profile.EditProfileFragment;

public class EditProfileUpdateRunnable implements Runnable {
    final EditProfileFragment fragment;

    public EditProfileUpdateRunnable(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.refreshPicture();
    }
}
