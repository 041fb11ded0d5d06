/*
 * Log sink with one method per fixed level plus logLevel for an int level; only logError takes a
 * Throwable.
 */
package com.meldelix.draw2;

/**
 * Where log lines go, by level.
 */
public interface LevelLogger {
    void logError(String tag, String message, Throwable error);

    void logInfo(String tag, String message);

    void logDebug(String tag, String message);

    void logWarning(String tag, String message);

    void logVerbose(String tag, String message);

    void logLevel(int logLevel, String tag, String message);
}
