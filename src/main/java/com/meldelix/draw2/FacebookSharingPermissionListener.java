/*
 * Permission answer for the sharing screen's Facebook toggle. A grant logs the sharing-on flow
 * event. A denial reaches the screen through the connect runnable's listener and turns
 * facebookToggle off.
 */
package com.meldelix.draw2;

class FacebookSharingPermissionListener implements FacebookPermissionListener {
    final FacebookSharingConnectRunnable connectRunnable;

    FacebookSharingPermissionListener(FacebookSharingConnectRunnable connectRunnable) {
        this.connectRunnable = connectRunnable;
    }

    @Override
    public void onGranted() {
        AnalyticsTracker.getInstance().logFlowSimple("sharing_settings", "facebook", "on", "");
    }

    @Override
    public void onDenied() {
        connectRunnable.listener.activity.facebookToggle.setToggleState(false);
    }
}
