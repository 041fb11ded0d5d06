/*
 * String constants for experiment names, a variant value and fetch behaviors. SETUP_COOKIE is
 * bound to the same compile-time constant as FETCH_BEHAVIOR_FORCE_REFRESH, so a reference
 * comparison between the two is true.
 */
package com.meldelix.draw2;

/**
 * Names of the A/B experiments the app asks for, their variants, and how a fetch may use cached
 * variants (compared by reference).
 */
public final class ExperimentKeys {
    /** Always uses cached variants when every experiment is known. */
    public static final String FETCH_BEHAVIOR_PREFER_CACHE = "preferCache";
    /** Always asks the server. */
    public static final String FETCH_BEHAVIOR_FORCE_REFRESH = "forceRefresh";
    /** At startup cached variants serve while they are fresh. */
    public static final String STARTUP_EXPERIMENTS = "startup";
    /** After a new setup the variants are fetched again. */
    public static final String SETUP_COOKIE = FETCH_BEHAVIOR_FORCE_REFRESH;

    public static final String PRIORITY_EXPERIMENT = "priority";
    public static final String BASE_EXPERIMENT = "base";

    public static final String REVIEW_PROMPT_KEY = "review_prompt";
    public static final int REVIEW_PROMPT_ON = 1;

    /**
     * Private, so the class only serves as a holder of constants and is never instantiated.
     */
    private ExperimentKeys() {
    }
}
