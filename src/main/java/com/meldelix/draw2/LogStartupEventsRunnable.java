/*
 * Records both the cold and the hot logged-in startup performance paths with the analytics tracker
 * each time it runs, which follows a completed feed refresh.
 */
package com.meldelix.draw2;

class LogStartupEventsRunnable implements Runnable {

    final LoadCompleteRunnable parent;
    LogStartupEventsRunnable(LoadCompleteRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        AnalyticsTracker.getInstance().logPerfPath("startup/cold_logged_in");
        AnalyticsTracker.getInstance().logPerfPath("startup/hot_logged_in");
    }
}
