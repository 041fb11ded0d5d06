/*
 * Uncaught-exception handler that first passes the crash to the handler that was the default
 * before installCrashHandler ran, then stops the app's music and all sound effects.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

class CrashReportHandler
  implements Thread.UncaughtExceptionHandler
{
  final AnalyticsTracker tracker;
  final Thread.UncaughtExceptionHandler defaultHandler;

  CrashReportHandler(AnalyticsTracker tracker, Thread.UncaughtExceptionHandler defaultHandler)
  {
    this.tracker = tracker;
    this.defaultHandler = defaultHandler;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    defaultHandler.uncaughtException(thread, throwable);
    SomethingApplication.getAudioManager().stopMusic();
    SomethingApplication.getAudioManager().stopAllEffects();
  }
}
