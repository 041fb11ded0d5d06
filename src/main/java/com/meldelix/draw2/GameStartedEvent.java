/*
 * Event carrying only the sender of the game start.
 */
package com.meldelix.draw2;

/**
 * Posted when a game screen is opened.
 */
public class GameStartedEvent {
    public final Object source;

    public GameStartedEvent(Object source) {
        this.source = source;
    }
}
