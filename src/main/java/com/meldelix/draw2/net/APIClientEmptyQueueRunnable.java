/*
 * Sends what the client has waiting, reading the same structures that the add runnable fills. For
 * transaction clients that is the head of requestQueue; for the others it is every pending entry
 * of requestMap. A paused client sends nothing, and the work stays in place for a later drain.
 * Each path holds the lock of its structure while it picks and starts requests, so two drains
 * running at once cannot start the same request.
 */
package com.meldelix.draw2.net;

/**
 * Drains pending work unless the client is paused.
 */
class APIClientEmptyQueueRunnable implements Runnable {
    final APIClient client;

    APIClientEmptyQueueRunnable(APIClient client) {
        this.client = client;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (!this.client.paused) {
            switch (this.client.requestType) {
                case RequestTypeTransaction:
                    synchronized (this.client.requestQueue) {
                        // Only the head of the queue is sent, and only when it is not active yet,
                        // so at most one transaction is in flight.
                        if (this.client.requestQueue.size() > 0) {
                            APIRequest nextRequest = this.client.requestQueue.get(0);
                            if (!nextRequest.isActive()) {
                                nextRequest.setActive(true);
                                this.client.performRequest(nextRequest);
                            }
                        }
                    }
                    return;
                default:
                    synchronized (this.client.requestMap) {
                        for (String key : this.client.requestMap.keySet()) {
                            APIRequest mappedRequest = this.client.requestMap.get(key);
                            // entries already performed are kept with a null value
                            if (mappedRequest != null && !mappedRequest.isActive()) {
                                // The value is nulled, not removed, because removing would break
                                // the keySet iteration; the tag stays mapped as handled.
                                this.client.requestMap.put(key, null);
                                // performRequest runs while the map lock is held, so adds for any
                                // tag wait until this loop ends.
                                this.client.performRequest(mappedRequest);
                            }
                        }
                    }
                    return;
            }
        }
    }
}
