/*
 * Writes SDK messages to the Android log at a given priority and tag; the class cannot be
 * instantiated.
 */
package com.meldelix.sdk.msc.api;

import android.util.Log;

/**
 * The shared log channel of the Meldelix Msc SDK.
 */
public final class MscMeldelixLogger {

    private MscMeldelixLogger() {
    }

    public static void log(int level, String tag, String msg) {
        // String.valueOf makes a null message print as "null".
        Log.println(level, tag, String.valueOf(msg));
    }

    public static void log(int level, String tag, String msg, Throwable tr) {
        Log.println(level, tag, msg + '\n' + Log.getStackTraceString(tr));
    }
}
