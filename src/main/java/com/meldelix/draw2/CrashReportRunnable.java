/*
 * Records one crash analytics event when run. It copies the context, event, content, module,
 * category and feature fields from the held AnalyticsContainer and attaches the session id as the
 * only custom data entry.
 */
package com.meldelix.draw2;

import com.crashlytics.android.internal.W;

import java.util.Collections;
import java.util.Map;

final class CrashReportRunnable implements Runnable {
    private AnalyticsContainer eventData;
    private String sessionId;

    CrashReportRunnable(AnalyticsContainer eventData, String sessionId) {
        this.eventData = eventData;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        try {
            //custom data being added for this Crash Event
            Map customData = Collections.singletonMap("sessionId", this.sessionId);

            // The event is built by CrashEventFactory with W.CRASH and the custom map, then handed
            // to the container's recorder.
            this.eventData.recorder.record(CrashEventFactory.create(
                    this.eventData.contextId,
                    this.eventData.eventName,
                    this.eventData.contentId,
                    this.eventData.moduleName,
                    this.eventData.submoduleName,
                    this.eventData.categoryName,
                    this.eventData.subcategoryName,
                    this.eventData.featureName,
                    W.CRASH,
                    customData
                    ));

        } catch (Exception e) {
            // Any exception while building or recording is caught here and only logged, so a
            // reporting failure never leaves run().
            Logger.d("Crashlytics failed to record crash event");
        }
    }
}
