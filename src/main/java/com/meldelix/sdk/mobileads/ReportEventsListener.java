/*
 * Callback for an event report: success hands the events back, and failure also says whether to
 * retry and why.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.AdEvent;

import java.util.List;

/**
 * Receives the outcome of an event report; the events are handed back either way.
 */
interface ReportEventsListener {
    void onReportedEvents(List<AdEvent> events);

    void onFailedToReportEvents(List<AdEvent> events, boolean shouldRetry, String errorMessage);
}
