/*
 * Carries the object that reported a failed economy startup.
 */
package com.meldelix.draw2;

/**
 * The economy failed to start.
 */
public class StartupErrorEvent {

    public final Object source;

    public StartupErrorEvent(Object source) {
        this.source = source;
    }
}
