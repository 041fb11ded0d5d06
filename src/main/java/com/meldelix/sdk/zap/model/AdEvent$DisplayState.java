/*
 * Display states; failedLoadAd and loadedAd write the Waiting or Idle stateString as the
 * displayState field.
 */
package com.meldelix.sdk.zap.model;

public enum AdEvent$DisplayState
{
    Idle("idle"),
    Waiting("waiting"), 
    Opening("opening"), 
    Displayed("displayed");

    public final String stateString;

    private AdEvent$DisplayState(final String state)
    {
        stateString = state;
    }
}
