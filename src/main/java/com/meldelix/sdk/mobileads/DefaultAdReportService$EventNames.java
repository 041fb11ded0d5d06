/*
 * Event-name string constants for ad, prompt, config, line-item, rotation, session and
 * incentivized-credit events, gathered in one package-private interface so code in this package
 * can refer to them by constant.
 */
package com.meldelix.sdk.mobileads;

interface DefaultAdReportService$EventNames {

    /**
     * Fields of an interface are implicitly public static final, so each entry is a compile-time
     * constant that the compiler copies into every class that uses it; a changed value only
     * reaches those classes once they are recompiled.
     */
    String START = "start";
    String ATTEMPT_AD = "attemptAd";
    String LOAD_AD = "loadAd";
    String RESTART_LOAD_AD = "restartLoadAd";
    String DISPLAYED_AD = "displayedAd";
    String DISMISSED_AD = "dismissedAd";
    String BACKGROUNDED_AD = "backgroundedAd";
    String RESUMED_AD = "resumedAd";
    String DISCARDED_AD = "discardedAd";
    String DISCARDED_PROMPT = "discardedPrompt";
    String STOP = "stop";
    String COMPLETE = "complete";
    String SKIPPED_AD = "skippedAd";
    String FAILED_AD = "failedAd";
    /**
     * These five activity entries use snake_case values while the others use camelCase. Code that
     * uses these constants gets the string value, not the constant name, so keep the spelling and
     * case exactly as they are when editing.
     */
    String ACTIVITY_STARTED = "activity_started";
    String ACTIVITY_STOP_TIME = "activity_stop_time";
    String ACTIVITY_DROPOFF_TIME = "activity_dropoff_time";
    String ACTIVITY_CANCEL_DIALOG = "activity_cancel_dialog";
    String ACTIVITY_CLIENT_COMPLETE = "activity_client_complete";
    String CLICK = "click";
    String INITIALIZED = "initialized";
    String PROMPTED = "prompted";
    String FIRST_QUARTILE = "firstQuartile";
    String MIDPOINT = "midpoint";
    String THIRD_QUARTILE = "thirdQuartile";
    String FAILED_LOAD_PROMPT = "failedLoadPrompt";
    String FAILED_LOAD_AD = "failedLoadAd";
    String MOBILE_SESSION_START = "mobileSessionStart";
    String IMPRESSION = "impression";
    String LOAD_CONFIG = "loadConfig";
    String FAILED_LOAD_CONFIG = "failedLoadConfig";
    String LOADED_CONFIG = "loadedConfig";
    String UNFULFILLED = "unfulfilled";
    String UNAVAILABLE = "unavailable";
    String DISABLE_ROTATION = "disableRotation";
    String ENABLE_ROTATION = "enableRotation";
    String LOADED_AD = "loadedAd";
    String LOAD_LINE_ITEM = "loadLineItem";
    String FAILED_LOAD_LINE_ITEM = "failedLoadLineItem";
    String SHOW_LINE_ITEM = "showLineItem";
    String STOPPED_ROTATION = "stoppedRotation";
    String INCENTIVIZED_CREDIT_NOTIFY="incentivizedCreditNotify";
    String INCENTIVIZED_CREDIT_PROCESSED="incentivizedCreditProcessed";
    String SELECT_ADS_FAILED = "selectAdsFailed";
    String SELECT_ADS_COMPLETED = "selectAdsCompleted";
}
