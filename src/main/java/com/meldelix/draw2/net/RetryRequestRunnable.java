/*
 * When run, resets the handler's request in the client's queue and then empties the queue. The
 * reset comes first, so the queue is emptied with that request already reset.
 */
package com.meldelix.draw2.net;

class RetryRequestRunnable implements Runnable {
    final APIClientHttpResponseHandler closure;

    RetryRequestRunnable(APIClientHttpResponseHandler closure) {
        this.closure = closure;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.closure.client.resetQueueRequest(this.closure.smRequest);
        this.closure.client.emptyQueue();
    }
}
