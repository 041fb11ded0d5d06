package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

/**
 * Wraps the previous default handler.
 */
class CrashReportHandler
  implements Thread.UncaughtExceptionHandler
{
  final AnalyticsTracker tracker;
  final Thread.UncaughtExceptionHandler defaultHandler;

  CrashReportHandler(AnalyticsTracker paramAnalyticsTracker, Thread.UncaughtExceptionHandler paramUncaughtExceptionHandler)
  {
    this.tracker = paramAnalyticsTracker;
    this.defaultHandler = paramUncaughtExceptionHandler;
  }

  @Override
  public void uncaughtException(Thread paramThread, Throwable paramThrowable)
  {
    // The previous handler runs first. If it ends the process, the audio calls below never run. If
    // no handler was set before, this line throws.
    defaultHandler.uncaughtException(paramThread, paramThrowable);
    SomethingApplication.getAudioManager().stopMusic();
    SomethingApplication.getAudioManager().stopAllEffects();
  }
}
