/*
 * Background task that runs the Crashlytics setup and logs any exception from it instead of
 * letting it escape the task.
 */
package com.meldelix.draw2;

final class CrashlyticsInitTask extends BackgroundTask {

  private CrashlyticsSetup crashlyticsSetup;

  CrashlyticsInitTask(CrashlyticsSetup crashlyticsSetup) {
    this.crashlyticsSetup = crashlyticsSetup;
  }
  @Override
  public final void execute() {
    try {
      crashlyticsSetup.initializeCrashlytics();
    } catch (Exception e) {
      CrashReporter.getInstance().getLogger().error("Crashlytics", "Problem encountered during Crashlytics initialization.", e);
    }
  }

}
