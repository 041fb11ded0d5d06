/*
 * Stamps a description with the current time at construction; Profile subtracts successive stamps
 * to print per-step durations.
 */
package com.meldelix.sdk.economy.util;

public class ProfileCheckpoint {

    private long mTime;
    private String mDescription;

    public ProfileCheckpoint(String description) {
        mTime = System.currentTimeMillis();
        mDescription = description;
    }

    public long getTime() {
        return mTime;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return mTime + " - " + mDescription;
    }

}
