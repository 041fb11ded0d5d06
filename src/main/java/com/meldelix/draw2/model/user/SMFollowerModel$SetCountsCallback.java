/*
 * Callback signalling that a follow-count update for a profile has finished.
 */
package com.meldelix.draw2.model.user;

public interface SMFollowerModel$SetCountsCallback {
    void complete();
}
