/*
 * Loads the user's data after login. doInBackground runs loadUserData off the main thread, using
 * the app and userId of the LoginTask that created this task.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;

class PostLoginTask extends ZAsyncTask<Void, Void, Void> {
    final LoginTask loginTask;

    PostLoginTask(final LoginTask loginTask) {
        super();
        this.loginTask = loginTask;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        loadUserData();
        return null;
    }

    /**
     * Asks the data manager to load the profile, matches, friends, followers, followees, inventory
     * and achievements, one after another in that fixed order. The manager is looked up from the
     * application again before each call.
     */
    protected Void loadUserData(Void ... params) {
        SomethingApplication.getDataManagerFrom(loginTask.app).loadProfile(loginTask.userId);
        SomethingApplication.getDataManagerFrom(loginTask.app).loadMatches(loginTask.userId);
        SomethingApplication.getDataManagerFrom(loginTask.app).loadFriends(loginTask.userId);
        SomethingApplication.getDataManagerFrom(loginTask.app).loadFollowers(loginTask.userId);
        SomethingApplication.getDataManagerFrom(loginTask.app).loadFollowees(loginTask.userId);
        SomethingApplication.getDataManagerFrom(loginTask.app).loadInventory(loginTask.userId);
        SomethingApplication.getDataManagerFrom(loginTask.app).loadAchievements(loginTask.userId);
        return null;
    }
}
