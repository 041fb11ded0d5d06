package com.meldelix.draw2;

/**
 * A queued daily guess was completed.
 */
public class QueuedGuessCompletedEvent {

    public final Object source;

    public QueuedGuessCompletedEvent(Object source) {
        this.source = source;
    }
}
