/*
 * Bus event telling listeners that promotions finished loading.
 */
package com.meldelix.draw2;

/**
 * The promotions were loaded.
 */
public class PromosLoadedEvent {

    public final Object source;

    public PromosLoadedEvent(Object source) {
        this.source = source;
    }
}
