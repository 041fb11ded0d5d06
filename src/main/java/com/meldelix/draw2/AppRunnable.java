/*
 * Runnable that, when executed on any thread, tells the held application to start its initial
 * screen.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

public class AppRunnable implements Runnable {
    final SomethingApplication app;

    public AppRunnable(final SomethingApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.startInitialScreen();
    }
}
