/*
 * Enum singleton that keeps a list of EventListener objects and calls each one, in the order
 * added, on every sendNotification.
 */
package com.meldelix.sdk.economy.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Broadcasts SDK events, such as an expired session, to the registered listeners.
 */
public enum Events {
    INSTANCE;

    public enum EventType {
        SESSION_EXPIRED
    }

    /**
     * Copy-on-write, so a listener may be added while a notification loop runs; that loop still
     * sees the old list.
     */
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<EventListener>();

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void sendNotification(EventType type, Object data) {
        for (EventListener listener : mListeners) {
            listener.onEventReceived(type, data);
        }
    }
}
