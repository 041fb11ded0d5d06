/*
 * Auth result for the privacy screen's Facebook toggle upgrade. Success posts the permission
 * runnable to the UI thread; an error sets the listener's toggle cell back to off.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.msc.zauth.ZAuthConstants;

class FacebookUpgradeCallback implements AuthCallback {
    final FacebookShareToggleListener listener;
    final Runnable runnable;

    FacebookUpgradeCallback(FacebookShareToggleListener facebookShareToggleListener, Runnable runnable) {
        listener = facebookShareToggleListener;
        this.runnable = runnable;
    }

    @Override
    public void onSuccess() {
            listener.activity.runOnUiThread(runnable);
    }

    @Override
    public void onError(ZAuthConstants.ZAuthClientContext ctx, ZAuthConstants.ZAuthClientResponseCode responsecode, String msg) {
        listener.cell.setToggleState(false);
    }
}
