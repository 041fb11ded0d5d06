/*
 * Session listener that waits for the session to report ready, then calls the application's static
 * crash-event sender with the held application and true.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

public class ApplicationListener implements SessionListener {
    final SomethingApplication app;

    public ApplicationListener(final SomethingApplication app) {
        this.app = app;
    }

    @Override
    public void onReady() {
        SomethingApplication.sendCrashEvent(this.app, true);
    }
}
