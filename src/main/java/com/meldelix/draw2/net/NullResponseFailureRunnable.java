/*
 * When run, calls the response handler's onFailure with a new Error built from null and an
 * exception reading "Response object is null", along with the stored content.
 */
package com.meldelix.draw2.net;

class NullResponseFailureRunnable implements Runnable {
    final APIClientHttpResponseHandler closure;
    final String content;

    NullResponseFailureRunnable(APIClientHttpResponseHandler closure, String str) {
        this.closure = closure;
        this.content = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.closure.responseHandler.onFailure(new Error(null, new Exception("Response object is null")), this.content);
    }
}
