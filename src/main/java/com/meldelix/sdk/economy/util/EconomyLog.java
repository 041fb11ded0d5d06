/*
 * Wraps android.util.Log behind one process-wide switch: each level method checks the flag and
 * only then forwards its tag and message. Logging stays off until enableLogging runs and can be
 * switched off again at any time.
 */
package com.meldelix.sdk.economy.util;

import android.util.Log;

/**
 * Logging for the economy SDK. Nothing is written until enableLogging is called.
 */
public class EconomyLog {

    /**
     * Volatile so a change made on one thread is seen by logging calls on other threads without
     * locking.
     */
    private static volatile boolean sEnabled = false;

    private EconomyLog() {
    }

    public static void enableLogging() {
        sEnabled = true;
    }

    public static void disableLogging() {
        sEnabled = false;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void d(String tag, String message) {
        if (sEnabled) {
            // String.valueOf turns a null message into the text "null", so Log never receives a
            // null message.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (sEnabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message) {
        if (sEnabled) {
            Log.w(tag, String.valueOf(message));
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (sEnabled) {
            Log.w(tag, String.valueOf(message), throwable);
        }
    }

    public static void e(String tag, String message) {
        if (sEnabled) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (sEnabled) {
            Log.e(tag, String.valueOf(message), throwable);
        }
    }
}
