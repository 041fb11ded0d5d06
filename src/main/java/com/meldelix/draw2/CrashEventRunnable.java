/*
 * Records one crash event on the shared session log and, when flush is set, flushes pending events
 * right after. It is shaped as a Runnable so the work can be run on another thread.
 */
package com.meldelix.draw2;

final class CrashEventRunnable implements Runnable
{
    private AnalyticsContainer container;
    private CrashEventFactory crashEvent;
    private boolean flush;
    
    CrashEventRunnable(final AnalyticsContainer container, final CrashEventFactory crashEvent, final boolean flush) {
        this.container = container;
        this.crashEvent = crashEvent;
        this.flush = flush;
    }
    
    @Override
    public final void run() {
        try {
            this.container.sessionLog.recordCrashEvent(this.crashEvent);
            // The flush comes after the record so it includes the new event. If recording throws,
            // the flush is skipped and only the error message is logged.
            if (this.flush) {
                this.container.sessionLog.flushEvents();
            }
        }
        catch (Exception ex) {
            Logger.error("Crashlytics failed to record session event.");
        }
    }
}
