/*
 * Immutable event holding one Facebook id, readable from the public field or from getFbId.
 */
package com.meldelix.draw2;

/**
 * Asks the main screen to invite a facebook friend to a game.
 */
public class FacebookInviteEvent {

    public final String fbId;

    public FacebookInviteEvent(String fbId) {
        this.fbId = fbId;
    }

    public String getFbId() {
        return fbId;
    }
}
