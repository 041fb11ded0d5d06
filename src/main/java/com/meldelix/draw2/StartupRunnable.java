/*
 * First stage of the startup chain. It begins configuration, logs a start-up count event tagged
 * wifi or 3g, posts loading text, and starts SetupTask on the worker handler. SetupTask and
 * SetupCompleteRunnable later read app and onDone through their parent reference, and onDone may
 * be null.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.DependencyManager;

/**
 * Begins dependency configuration, logs the start-up event and loads the language data.
 */
public class StartupRunnable implements Runnable {
    final SomethingApplication app;
    final Runnable onDone;

    public StartupRunnable(final SomethingApplication app, final Runnable onDone) {
        this.app = app;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        DependencyManager.getInstance().beginConfiguration();
        AnalyticsTracker
            .getInstance()
            .logCountEvent("start_up",
                new String[]{"login",
                        "loading_data",
                        (app.isWifiConnected() ? "wifi" : "3g")},
                        1
                        );

        // This text is fixed English because the language data is loaded only afterwards, by
        // SetupTask.
        SomethingApplication.getEventBus().post(new LoadingTextEvent(this, "Loading data..."));
        new SetupTask(this).execute(SomethingApplication.getWorkerHandler());
    }
}
