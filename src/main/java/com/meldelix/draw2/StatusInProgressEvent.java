/*
 * Carries the object reporting that a quest status moved to in progress.
 */
package com.meldelix.draw2;

/**
 * A quest status moved to in progress.
 */
public class StatusInProgressEvent {

    public final Object source;

    public StatusInProgressEvent(Object source) {
        this.source = source;
    }
}
