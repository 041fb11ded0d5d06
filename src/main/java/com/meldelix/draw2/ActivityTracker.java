/*
 * Callback interface that lets an implementation follow every activity through its lifecycle, one
 * method per Android lifecycle step, each given the activity concerned.
 */
package com.meldelix.draw2;

import android.app.Activity;

/**
 * Hears each activity's lifecycle.
 */
interface ActivityTracker {
    void activityCreated(Activity activity);

    void activityDestroyed(Activity activity);

    void activityPaused(Activity activity);

    void activityResumed(Activity activity);

    void activitySaveInstanceState(Activity activity);

    void activityStarted(Activity activity);

    void activityStopped(Activity activity);
}
