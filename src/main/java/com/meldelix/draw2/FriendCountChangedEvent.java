/*
 * Event carrying only its sender, with no count in it.
 */
package com.meldelix.draw2;

/**
 * The count of new facebook friends on the app changed.
 */
public class FriendCountChangedEvent {

    public final Object source;

    public FriendCountChangedEvent(Object source) {
        this.source = source;
    }
}
