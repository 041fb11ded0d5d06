/*
 * Event type strings that AdEventFactory stores under the type key, one for each of its
 * event-building methods; the activity types use snake_case while the others use camelCase.
 */
package com.meldelix.sdk.zap.model;

public interface AdEventFactory$Event
{
    static final String Impression          = "impression";
    static final String Unfulfilled         = "unfulfilled";
    static final String Click               = "click";

    static final String FailedLoadAd        = "failedLoadAd";
    static final String DiscardedAd         = "discardedAd";
    static final String LoadedAd            = "loadedAd";
    static final String FailedAd            = "failedAd";
    static final String DisplayedAd         = "displayedAd";
    static final String DismissedAd         = "dismissedAd";
    static final String Prompted            = "prompted";
    /**
     * activityDropoffTime pairs this type with a duration field.
     */
    static final String ActivityDropoffTime = "activity_dropoff_time";
    static final String ActivityStarted     = "activity_started";
    static final String ActivityCancelDialog = "activity_cancel_dialog";
    static final String ActivityStopTime    = "activity_stop_time";
    static final String ActivityClientComplete  = "activity_client_complete";
}
