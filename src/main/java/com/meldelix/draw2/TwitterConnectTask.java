/*
 * Carries a manager and an activity to a worker thread. There, requestAuthorization does the
 * network step and then posts the activity start to the main thread.
 */
package com.meldelix.draw2;

import android.app.Activity;

/**
 * Runs the first step of the Twitter sign-in off the main thread.
 */
class TwitterConnectTask implements Runnable {
    final TwitterManager manager;
    final Activity activity;

    TwitterConnectTask(TwitterManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        manager.requestAuthorization(activity);
    }
}
