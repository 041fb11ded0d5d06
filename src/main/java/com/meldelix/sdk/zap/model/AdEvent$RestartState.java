/*
 * Restart states with lower-case text forms held in stateString, like DisplayState's.
 */
package com.meldelix.sdk.zap.model;

public enum AdEvent$RestartState
{
    Never("never"),
    Loading("loading"), 
    Complete("complete");

    public final String stateString;

    private AdEvent$RestartState(final String state)
    {
        stateString = state;
    }
}
