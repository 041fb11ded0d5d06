/*
 * Wraps the dependency manager singleton's startPatching call in a Runnable, so whichever thread
 * executes it makes that call.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.DependencyManager;

/**
 * Starts dependency patching.
 */
public class PatchRunnable implements Runnable {
    final SomethingApplication app;

    public PatchRunnable(final SomethingApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        DependencyManager.getInstance().startPatching();
    }
}
