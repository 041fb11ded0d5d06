/*
 * Bus event telling listeners whether parental controls are now on.
 */
package com.meldelix.draw2;

/**
 * Posted when parental controls are turned on or off.
 */
public class ParentalLockEvent {
    public final Object source;
    public final boolean locked;

    public ParentalLockEvent(Object source, boolean locked) {
        this.source = source;
        this.locked = locked;
    }
}
