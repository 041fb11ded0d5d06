/*
 * Keeps one running Profile per name in a shared map. startProfile opens it, checkpoint adds to
 * it, and stopProfile removes and ends it and may log it. The map methods are synchronized on the
 * single instance, so profiles can be started and stopped from different threads.
 */
package com.meldelix.sdk.economy.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Profiler that keeps running profiles by name and logs them through EconomyLog.
 */
public class DefaultProfiler implements Profiler {

    private static final DefaultProfiler sInstance = new DefaultProfiler();

    private final Map<String, Profile> mProfiles = new HashMap<String, Profile>();

    private DefaultProfiler() {
    }

    public static DefaultProfiler getInstance() {
        return sInstance;
    }

    @Override
    public void startProfile(String profile) {
        // Uses the DEFAULT_LOG_TAG constant inherited from Profiler.
        startProfile(profile, DEFAULT_LOG_TAG);
    }

    @Override
    public synchronized void startProfile(String profile, String logTag) {
        // Starting a name that is already running replaces it and discards the earlier profile and
        // its checkpoints.
        mProfiles.put(profile, new Profile(profile, logTag));
    }

    @Override
    public synchronized void checkpoint(String profile, String description) {
        Profile p = mProfiles.get(profile);
        // Unknown or already stopped names are ignored.
        if (p != null) {
            p.checkpoint(description);
        }
    }

    @Override
    public synchronized void stopProfile(String profile, boolean logProfile) {
        // Uses remove rather than get, so the name can be started again and a second stop does
        // nothing.
        Profile p = mProfiles.remove(profile);
        if (p != null) {
            p.end();
            if (logProfile) {
                EconomyLog.d(p.getLogTag(), p.toString());
            }
        }
    }

    @Override
    public void stopProfileAndPrint(String profile, boolean logProfile) {
        stopProfile(profile, logProfile);
    }

    @Override
    public synchronized void printProfileStats(String profile) {
        Profile p = mProfiles.get(profile);
        if (p != null) {
            EconomyLog.d(p.getLogTag(), p.toString());
        }
    }

    @Override
    public synchronized void printProfileStats() {
        for (Profile p : mProfiles.values()) {
            EconomyLog.d(p.getLogTag(), p.toString());
        }
    }

    @Override
    public synchronized boolean isProfileRunning(String key) {
        return mProfiles.containsKey(key);
    }
}
