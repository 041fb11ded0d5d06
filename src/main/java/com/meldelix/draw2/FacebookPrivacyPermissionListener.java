/*
 * Handles the publish-permission answer for the privacy screen's Facebook toggle. A grant logs the
 * sharing-on flow event; a denial reaches the toggle cell through the connect runnable's listener
 * and switches it off.
 */
package com.meldelix.draw2;

class FacebookPrivacyPermissionListener implements FacebookPermissionListener {
    final FacebookConnectRunnable connectRunnable;

    FacebookPrivacyPermissionListener(FacebookConnectRunnable connectRunnable) {
        this.connectRunnable = connectRunnable;
    }

    @Override
    public void onGranted() {
        AnalyticsTracker.getInstance().logFlowSimple("sharing_settings", "facebook", "on", "");
    }

    @Override
    public void onDenied() {
        connectRunnable.listener.cell.setToggleState(false);
    }
}
