/*
 * Names the tutorial key that was dismissed, for subscribers on the bus.
 */
package com.meldelix.draw2;

/**
 * Posted when the user dismisses a tutorial overlay.
 */
public class TutorialDismissedEvent {
    public final String tutorialKey;

    public TutorialDismissedEvent(String tutorialKey) {
        this.tutorialKey = tutorialKey;
    }
}
