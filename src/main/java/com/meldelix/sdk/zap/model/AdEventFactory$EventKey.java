/*
 * Field names for event parameters: the identifier keys are filled by getEventParameters from a
 * slot result or line item, and the rest carry the extra values each AdEventFactory method adds,
 * such as timings, causes, counts and flags.
 */
package com.meldelix.sdk.zap.model;

public interface AdEventFactory$EventKey
{
    static final String AdSlotName          = "adSlotName";
    static final String RequestId           = "requestId";
    static final String ImpressionId        = "impressionId";
    static final String URL                 = "url";
    static final String UnfulfilledCause    = "unfulfilledCause";
    static final String ProviderId          = "providerId";

    static final String AdSlotType          = "adSlotType";
    /**
     * Holds the line item's provider id, the same value that is also written under providerId.
     */
    static final String NetworkId           = "networkId";
    static final String ActivityId          = "activityId";
    static final String CreativeId          = "creativeId";
    static final String CreativeType        = "creativeType";
    static final String LineItemId          = "lineItemId";

    /**
     * Stored as a JSON boolean, whereas confirmed below is stored as 1 or 0.
     */
    static final String IsPrecache          = "isPrecache";
    static final String DisplayState        = "displayState";

    static final String CachedMs            = "cachedMs";

    static final String Cause               = "cause";
    static final String AttemptMs           = "attemptMs";
    static final String DisplayMs           = "displayMs";
    static final String LoadMs              = "loadMs";
    static final String LoadCreativeMs      = "loadCreativeMs";
    static final String Message             = "message";
    static final String RotationCount       = "rotationCount";
    static final String CreativesAttempted  = "creativesAttempted";

    static final String Duration            = "duration";
    /**
     * Written by activityCancelDialog as a long 1 or 0 rather than a boolean.
     */
    static final String Confirmed           = "confirmed";
}
