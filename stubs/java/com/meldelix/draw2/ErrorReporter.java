// Stand-in for the crash reporting service (Crashlytics) under the name the app calls: it keeps the
// keys and breadcrumbs in memory and writes reports to the log.
package com.meldelix.draw2;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final ErrorReporter instance = new ErrorReporter();

    final Map<String, String> keys = new LinkedHashMap<String, String>();
    final List<String> breadcrumbs = new ArrayList<String>();
    final List<Throwable> reports = new ArrayList<Throwable>();
    String userIdentifier;
    String userName;
    SessionListener listener;

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    /**
     * Starts reporting. The stand-in keeps nothing across runs, so it never finds a crash of the
     * previous run to tell the listener about.
     */
    public static void init(Context context) {
        log("ErrorReporter.init");
    }

    /**
     * Breadcrumbs grow without bound here, while Crashlytics keeps a capped log.
     */
    public static synchronized void log(String message) {
        instance.breadcrumbs.add(message);
        Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        report(throwable);
    }

    public static void reportException(Throwable throwable) {
        report(throwable);
    }

    public static void report(String message) {
        report(new Exception(message));
    }

    /**
     * Keeps the throwable in memory and logs it; Crashlytics would store and upload it as a
     * non-fatal event.
     */
    public static synchronized void report(Throwable throwable) {
        instance.reports.add(throwable);
        Log.w(TAG, "report " + instance.keys + " user=" + instance.userIdentifier, throwable);
    }

    public static synchronized void setString(String key, String value) {
        instance.keys.put(key, value);
    }

    public static void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public static void setBool(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    public static void setUserIdentifier(String userIdentifier) {
        instance.userIdentifier = userIdentifier;
    }

    public static void setUserName(String userName) {
        instance.userName = userName;
    }
}
