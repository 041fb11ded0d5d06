/*
 * Runnable that reloads the edit-profile picture by calling refreshPicture on the held fragment
 * each time it runs.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.profile.EditProfileFragment;

public class EditProfileRetryRunnable implements Runnable {
    final EditProfileFragment fragment;

    public EditProfileRetryRunnable(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.refreshPicture();
    }
}
