/*
 * Posts a prebuilt service event, supplied at construction, on the application event bus when run.
 * The event is posted unchanged, and no response handler is called.
 */
package com.meldelix.draw2.net;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.SMServiceEvent;

class ServiceEventPostRunnable implements Runnable {
    final APIClientHttpResponseHandler closure;
    final SMServiceEvent event;

    ServiceEventPostRunnable(APIClientHttpResponseHandler closure, SMServiceEvent event) {
        this.closure = closure;
        this.event = event;
    }

    @Override // java.lang.Runnable
    public void run() {
        SomethingApplication.getEventBus().post(this.event);
    }
}
