/*
 * Event object carrying the object that posted it as source; it holds no session data.
 */
package com.meldelix.draw2;

/**
 * The user session is ready.
 */
public class SessionReadyEvent {

    public final Object source;

    public SessionReadyEvent(Object source) {
        this.source = source;
    }
}
