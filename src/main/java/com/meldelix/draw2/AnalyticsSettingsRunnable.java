/*
 * Wraps one call that passes a model source and a name to the container's session log as analytics
 * settings data, so it can run on another thread as a plain Runnable. Any exception is logged and
 * not thrown to the thread running it.
 */
package com.meldelix.draw2;

final class AnalyticsSettingsRunnable implements Runnable
{
    private AnalyticsContainer container;
    private ModelSource source;
    private String name;
    
    AnalyticsSettingsRunnable(final AnalyticsContainer container, final ModelSource source, final String name) {
        this.container = container;
        this.source = source;
        this.name = name;
    }
    
    @Override
    public final void run() {
        try {
            this.container.sessionLog.setAnalyticsData(this.source, this.name);
        }
        catch (Exception ex) {
            Logger.error("Crashlytics failed to set analytics settings data.");
        }
    }
}
