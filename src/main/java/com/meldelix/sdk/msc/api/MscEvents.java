/*
 * Fans session events out to every registered listener, in registration order, on the thread that
 * calls sendNotification. The list is copy-on-write, so a listener can be added or removed while a
 * notification is being delivered.
 */
package com.meldelix.sdk.msc.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers Msc SDK events (session changes) to the registered listeners.
 */
public enum MscEvents {

    INSTANCE;

    public enum MscEventType {
        SESSION_CHANGED,
        SESSION_EXPIRED
    }

    private final List<MscEventListener> mListeners = new CopyOnWriteArrayList<MscEventListener>();

    public void addListener(MscEventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(MscEventListener listener) {
        mListeners.remove(listener);
    }

    public void sendNotification(MscEventType eventType, Object eventObject) {
        for (MscEventListener listener : mListeners) {
            listener.onEventReceived(eventType, eventObject);
        }
    }
}
