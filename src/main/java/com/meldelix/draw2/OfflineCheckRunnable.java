/*
 * When run while the app is not resumed, pauses audio and marks the session tracker offline.
 * Otherwise it does nothing.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

public final class OfflineCheckRunnable implements Runnable {
    @Override
    public void run() {
        if (!SomethingApplication.isResumed()) {
            SomethingApplication.pauseAudio();
            SomethingApplication.getSessionTracker().setOnline(false);
        }
    }
}
