/*
 * Chooses where a failed request's outcome goes based on whether the request is persistable. For a
 * persistable request, the request's event is marked as failed, filled with the response headers,
 * path parameters, request body, content and error, and posted on the application event bus. For
 * any other request, the outcome goes to the response handler's onFailure, but only if a handler
 * is set.
 */
package com.meldelix.draw2.net;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.SMServiceEvent;

import java.util.Map;

class RequestFailureRunnable implements Runnable {
    final APIClientHttpResponseHandler closure;
    final Map headersMap;
    final String content;
    final Error error;

    RequestFailureRunnable(APIClientHttpResponseHandler closure, Map map, String str, Error error) {
        this.closure = closure;
        this.headersMap = map;
        this.content = str;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The event branch takes precedence: a persistable request never reaches onFailure, even
        // when a handler exists.
        if (this.closure.smRequest.isPersistable()) {
            SMServiceEvent event = this.closure.smRequest.getEvent();
            event.setSuccess(false);
            event.setResponseHeaders(this.headersMap);
            event.setPathParams(this.closure.smRequest.getPathParams());
            event.setRequestBody(this.closure.smRequest.getRequestBody());
            event.setContent(this.content);
            event.setError(this.error);
            SomethingApplication.getEventBus().post(event);
        } else if (this.closure.responseHandler != null) {
            this.closure.responseHandler.onFailure(this.error, this.content);
        }
    }
}
