/*
 * Requests Facebook publish permission for the sharing screen's toggle and routes the answer to
 * FacebookSharingPermissionListener, which reaches the screen through this runnable's listener.
 */
package com.meldelix.draw2;

class FacebookSharingConnectRunnable implements Runnable {
    final FacebookToggleListener listener;

    FacebookSharingConnectRunnable(FacebookToggleListener facebookToggleListener) {
        listener = facebookToggleListener;
    }

    @Override
    public void run() {
        FacebookManager.getInstance().requirePublishPermission(listener.activity, new FacebookSharingPermissionListener(this));
    }
}
