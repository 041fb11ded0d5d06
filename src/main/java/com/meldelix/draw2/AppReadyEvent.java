/*
 * Immutable event that holds only the application, handed to whoever listens for the app becoming
 * ready.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

/**
 * Posted once per session when a logged-in activity first resumes.
 */
public class AppReadyEvent {
    public final SomethingApplication application;

    public AppReadyEvent(SomethingApplication application) {
        this.application = application;
    }
}
