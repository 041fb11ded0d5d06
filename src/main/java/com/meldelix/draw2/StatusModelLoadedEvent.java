/*
 * Carries the object reporting that the quest status model finished loading.
 */
package com.meldelix.draw2;

/**
 * The quest status model loaded its statuses.
 */
public class StatusModelLoadedEvent {

    public final Object source;

    public StatusModelLoadedEvent(Object source) {
        this.source = source;
    }
}
