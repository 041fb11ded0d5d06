package com.meldelix.sdk.zap.model;

import java.util.List;

public class AdSlotResult
{
    public String adSlotName;
    public String requestId;

    public String errorMessage;
    public LineItem ad;
    public LineItem lastAd;
    public List<LineItem> ads;

    // An unfulfilled bitmask sent by the server to indicate rejection causes.
    public String serverUnfulfilledBitmask;

    public long nextAvailabilityCheckTs;
}
