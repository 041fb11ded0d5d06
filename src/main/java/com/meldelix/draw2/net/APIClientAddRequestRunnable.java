/*
 * Adds one request to an APIClient and picks the path by the client's request type. Transaction
 * clients append it to an ordered queue, persist that queue and ask for it to be drained.
 * Skip-queue requests are the exception and are sent at once. Other clients coalesce requests by
 * tag in requestMap and drain the map after a three-second delay. A burst of requests with one tag
 * therefore ends in a single send of the newest.
 */
package com.meldelix.draw2.net;

import java.util.concurrent.TimeUnit;

class APIClientAddRequestRunnable implements Runnable {
    final APIClient client;
    final APIRequest smRequest;

    APIClientAddRequestRunnable(APIClient client, APIRequest request) {
        this.client = client;
        this.smRequest = request;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Transaction clients send queued requests one at a time; every other request type is
        // keyed by tag and only the latest request per tag is kept.
        switch (this.client.requestType) {
            case RequestTypeTransaction:
                // Skip-queue requests bypass both the queue and its persistence.
                if (this.smRequest.isSkipQueue()) {
                    this.client.performRequest(this.smRequest);
                    return;
                }
                // While paused, a non-persistable request goes to the front of the queue and
                // unpauses the client, so it runs before any persisted work.
                if (this.client.paused && !this.smRequest.isPersistable()) {
                    this.client.addToQueue(this.smRequest, 0);
                    this.client.unpause();
                } else {
                    this.client.addToQueue(this.smRequest);
                }
                // The queue is persisted before draining, so the new entry is already stored when
                // the send starts.
                this.client.persistQueue();
                this.client.emptyQueue();
                return;
            default:
                APIRequest existingRequest = null;
                synchronized (this.client.requestMap) {
                    APIRequest previousRequest = this.client.requestMap.get(this.smRequest.getTag());
                    existingRequest = previousRequest;
                    // A newer request with the same tag replaces the older one; only the first
                    // arrival schedules the delayed drain.
                    this.client.requestMap.put(this.smRequest.getTag(), this.smRequest);
                }
                // A drain sets a sent tag's value to null, so the next request for that tag finds
                // null here and schedules a fresh drain.
                if (existingRequest != null) {
                    // A drain is already pending for this tag, so this request is left inactive
                    // for that drain to send and is not scheduled again.
                    this.smRequest.setActive(false);
                    return;
                } else {
                    // The three seconds give later requests with the same tag time to replace this
                    // one; scheduling happens after the map lock is released.
                    APIClient.sharedExecutor.schedule(new DelayedEmptyQueueRunnable(this), 3L, TimeUnit.SECONDS);
                    return;
                }
        }
    }
}
