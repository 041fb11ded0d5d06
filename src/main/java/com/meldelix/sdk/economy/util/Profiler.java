package com.meldelix.sdk.economy.util;

/**
 * Profiles are addressed by their string name, so every method takes the profile key that
 * startProfile was given.
 */
public interface Profiler {
    public static final String DEFAULT_LOG_TAG = Profiler.class.getSimpleName();


    /**
     * Starts a new profile
     *
     * @param profile is the name of the profile
     */
    public void startProfile(String profile);

    /**
     * Starts a new profile
     *
     * @param profile is the name of the profile
     * @param logTag is the tag to use when logging the profiling stats
     */
    public void startProfile(String profile, String logTag);

    /**
     * Adds a checkpoint to the given profile
     *
     * @param profile is the name of the profile
     * @param description is a description of the checkpoint
     */
    public void checkpoint(String profile, String description);

    /**
     * Stops the given profile
     */
    public void stopProfile(String profile, boolean logProfile);

    /**
     * Stops the given profile and prints the profiling stats to the logger
     *
     * @param profile is the name of the profile
     */
    public void stopProfileAndPrint(String profile, boolean logProfile);

    /**
     * Prints all of the profiling stats for a given profile
     *
     * @param profile to log
     */
    public void printProfileStats(String profile);

    /**
     * Prints all of the profiling stats
     */
    public void printProfileStats();

    /**
     * Returns true if the profile is currently running
     *
     * @param key of the profile
     */
    public boolean isProfileRunning(String key);
}
