/*
 * Posts a new banned-user service event on the application event bus when run, so subscribers
 * handle the ban; the request's response handler is not called.
 */
package com.meldelix.draw2.net;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventBannedUser;

class BannedUserEventRunnable implements Runnable {
    final APIClientHttpResponseHandler closure;

    BannedUserEventRunnable(APIClientHttpResponseHandler closure) {
        this.closure = closure;
    }

    @Override // java.lang.Runnable
    public void run() {
        SomethingApplication.getEventBus().post(new SMServiceEventBannedUser());
    }
}
