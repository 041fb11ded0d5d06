/*
 * When run, tells the client reached through the stored add-request runnable to empty its request
 * queue.
 */
package com.meldelix.draw2.net;

class DelayedEmptyQueueRunnable implements Runnable {
    final APIClientAddRequestRunnable closure;

    DelayedEmptyQueueRunnable(APIClientAddRequestRunnable closure) {
        this.closure = closure;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.closure.client.emptyQueue();
    }
}
