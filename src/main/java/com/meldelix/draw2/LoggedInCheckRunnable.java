/*
 * When the app is not resumed and a user is logged in, ends the session. It clears the
 * session-started flag, reports the end to analytics, syncs the remote models with true and posts
 * a session-ended event.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.AppCredentials;

public final class LoggedInCheckRunnable implements Runnable
{
    @Override
    public void run() {
        if (!SomethingApplication.isResumed() && AppCredentials.SHARED_INSTANCE.isLoggedIn()) {
            // only sync on no new activity and logged in
            SomethingApplication.setSessionStarted(false);
            AnalyticsTracker.getInstance().onSessionEnd();
            SomethingApplication.getInstance().syncRemoteModels(true);
            SomethingApplication.getEventBus().post(new AppSessionEndedEvent(SomethingApplication.getInstance()));
        }
    }
}
