/*
 * Sends the owner's pending analytics files when run, catching any exception so that a failed send
 * only logs a message.
 */
package com.meldelix.draw2;

final class AnalyticsSendRunnable implements Runnable
{
    private AnalyticsContainer owner;

    AnalyticsSendRunnable(AnalyticsContainer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
        	owner.analyticsManager.sendFiles();
        } catch(Exception ex) {
            Logger.log("Crashlytics failed to send analytics files.");
        }
    }
}
