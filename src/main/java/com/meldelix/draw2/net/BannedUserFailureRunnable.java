/*
 * Passes a banned-user failure to the request's response handler when run, with the stored error
 * and content. The handler is read through the closure at run time, and nothing happens if it is
 * null.
 */
package com.meldelix.draw2.net;

class BannedUserFailureRunnable implements Runnable {
    final APIClientHttpResponseHandler closure;
    final Error error;
    final String content;

    BannedUserFailureRunnable(APIClientHttpResponseHandler closure, Error error, String str) {
        this.closure = closure;
        this.error = error;
        this.content = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.closure.responseHandler != null) {
            this.closure.responseHandler.onFailure(this.error, this.content);
        }
    }
}
