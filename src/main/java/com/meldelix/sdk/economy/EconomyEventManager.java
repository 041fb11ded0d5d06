/*
 * Keeps a lazily created singleton that stores tracking events through each event's own
 * addToEventQueue and flushes them with sendEventQueue. sendEventQueue reads the stored events and
 * serializes them into one JSON array, which goes to RemoteService in a single recordEvents call.
 * Only the list read at the start is removed on success, so events stored while the request is in
 * flight stay queued. On error nothing is removed, and the same events remain in storage for a
 * later send.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.TrackingEvent;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;
import com.meldelix.sdk.economy.remoteservice.RemoteService;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues tracking events in local storage and sends them to the server in batches; the periodic
 * event sender drains the queue.
 */
public class EconomyEventManager {

    private static final String LOG_TAG = EconomyEventManager.class.getSimpleName();

    private static EconomyEventManager sInstance;

    private EconomyEventManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized EconomyEventManager getInstance() {
        if (sInstance == null) {
            sInstance = new EconomyEventManager();
        }
        return sInstance;
    }

    /**
     * Stores the event, merged with a queued event of the same purchase and name when there is one.
     */
    public boolean addToEventQueue(TrackingEvent event) {
        return event.addToEventQueue();
    }

    /**
     * Sends one batch of queued events; they leave the queue once the server has taken them.
     */
    public void sendEventQueue() {
        final List<TrackingEvent> events = LocalStorage.getInstance().getEvents();
        JSONArray eventsJson = new JSONArray();
        for (TrackingEvent event : events) {
            try {
                eventsJson.put(event.toJSONObject());
            } catch (JSONException e) {
                EconomyLog.e(LOG_TAG, "Could not serialize event " + event.getIdentifier(), e);
            }
        }

        // With nothing serializable, no request is made and storage is left untouched.
        if (eventsJson.length() == 0) {
            return;
        }

        RemoteService.getInstance().recordEvents(eventsJson, new RemoteRequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Removes exactly the events read before the request, held in the final list that
                // the anonymous listener captures.
                LocalStorage.getInstance().removeAllEvents(events);
            }

            @Override
            public void onError(int error, String errorMessage, JSONObject dataResponse) {
                EconomyLog.w(LOG_TAG, "Could not send events (" + error + "): " + errorMessage);
            }
        });
    }
}
