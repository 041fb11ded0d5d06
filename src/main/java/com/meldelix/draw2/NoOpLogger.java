/*
 * A LevelLogger whose every method ignores its arguments, so nothing is logged through it.
 */
package com.meldelix.draw2;

public final class NoOpLogger implements LevelLogger {
   @Override 
   public final void logError(String tag, String message, Throwable error) {}
   
   @Override
   public final void logInfo(String tag, String message) {}
   
   @Override
   public final void logDebug(String tag, String message) {}
   
   @Override
   public final void logWarning(String tag, String message) {}
   
   @Override
   public final void logVerbose(String tag, String message) {}

   @Override
   public final void logLevel(int logLevel, String tag, String message) {}
}
