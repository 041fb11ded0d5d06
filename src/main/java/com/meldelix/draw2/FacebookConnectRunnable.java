/*
 * Asks for Facebook publish permission for the privacy screen's sharing toggle and reports the
 * answer to FacebookPrivacyPermissionListener. It is posted to the UI thread either directly or
 * after a successful account upgrade.
 */
package com.meldelix.draw2;

class FacebookConnectRunnable implements Runnable {
    final FacebookShareToggleListener listener;

    FacebookConnectRunnable(FacebookShareToggleListener facebookShareToggleListener) {
        listener = facebookShareToggleListener;
    }

    @Override
    public void run() {
        FacebookManager.getInstance().requirePublishPermission(listener.activity, new FacebookPrivacyPermissionListener(this));
    }
}
