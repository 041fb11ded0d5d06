/*
 * Posts a new invalid-credentials service event on the application event bus when run, so
 * subscribers handle the credential problem; the request's response handler is not called.
 */
package com.meldelix.draw2.net;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventInvalidCredentials;

class InvalidCredentialsEventRunnable implements Runnable {
    final APIClientHttpResponseHandler closure;

    InvalidCredentialsEventRunnable(APIClientHttpResponseHandler closure) {
        this.closure = closure;
    }

    @Override // java.lang.Runnable
    public void run() {
        SomethingApplication.getEventBus().post(new SMServiceEventInvalidCredentials());
    }
}
