/*
 * Runnable that disables analytics by replacing the container's callbacks with a new
 * EmptyModelListener and then disabling the previous listener; any exception is logged.
 */
package com.meldelix.draw2;

final class AnalyticsDisabler
        implements Runnable {
    private AnalyticsContainer analytics;

    AnalyticsDisabler(AnalyticsContainer analyticsContainer) {
        this.analytics = analyticsContainer;
    }

    public final void run() {
        try {
            MatchListCallbacks analyticsModelListener = this.analytics.callbacks;
            // The swap happens first, so the container no longer holds the old listener even if
            // disable throws.
            this.analytics.callbacks = new EmptyModelListener();
            analyticsModelListener.disable();
            return;
        } catch (Exception e) {
            Logger.logError("Crashlytics failed to disable analytics.");
        }
    }

}
