/*
 * Carries the object reporting that the logged-in user changed.
 */
package com.meldelix.draw2;

/**
 * The logged in user changed.
 */
public class UserChangedEvent {

    public final Object source;

    public UserChangedEvent(Object source) {
        this.source = source;
    }
}
