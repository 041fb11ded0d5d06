/*
 * Immutable event that records, in source, the object that ended the session; source may be of any
 * type.
 */
package com.meldelix.draw2;

/**
 * The app session ended (the user logged out or the session expired).
 */
public class AppSessionEndedEvent {

    public final Object source;

    public AppSessionEndedEvent(Object source) {
        this.source = source;
    }
}
