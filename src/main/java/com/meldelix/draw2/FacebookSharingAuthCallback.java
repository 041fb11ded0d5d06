/*
 * Auth result for the sharing screen's Facebook toggle upgrade. On success it posts the stored
 * runnable, which is the permission request, to the UI thread; on error it sets the screen's
 * facebookToggle back to off.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.msc.zauth.ZAuthConstants;

class FacebookSharingAuthCallback implements AuthCallback {
    final FacebookToggleListener listener;
    final Runnable runnable;

    FacebookSharingAuthCallback(FacebookToggleListener facebookToggleListener, Runnable runnable) {
        listener = facebookToggleListener;
        this.runnable = runnable;
    }

    @Override
    public void onSuccess() {
        listener.activity.runOnUiThread(runnable);
    }

    @Override
    public void onError(ZAuthConstants.ZAuthClientContext ctx, ZAuthConstants.ZAuthClientResponseCode responsecode, String msg) {
        listener.activity.facebookToggle.setToggleState(false);
    }
}
