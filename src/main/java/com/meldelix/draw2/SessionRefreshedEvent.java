/*
 * Event object carrying the object that posted it as source; it holds no token.
 */
package com.meldelix.draw2;

/**
 * The session token was refreshed.
 */
public class SessionRefreshedEvent {

    public final Object source;

    public SessionRefreshedEvent(Object source) {
        this.source = source;
    }
}
