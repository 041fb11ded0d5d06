/*
 * Gates Android logging behind one static switch that is off by default, so every level method (e,
 * d, w, v, i) does nothing until setEnabled(true) is called. Enabled messages go to a shared
 * writer that appends any throwable's stack trace and emits the text through Log.println in pieces
 * of at most 4000 characters.
 */
package com.meldelix.sdk.mobileads.util;

import android.util.Log;

public class AdLog {
	
	private static boolean sEnabled = false;
	
	public static void setEnabled(boolean flag) {
		sEnabled = flag;
	}
	
	public static boolean isEnabled() {
		return sEnabled;
	}

    public static void e(final String tag, final String msg) {
        if (sEnabled) {
            log(Log.ERROR, tag, msg);
        }
    }
    /**
     * Uses the same gate as the two-argument form; a non-null throwable adds a newline and its
     * stack trace to the message before chunking.
     */
    public static void e(final String tag, final String msg, final Throwable tr) {
        if (sEnabled) {
            log(Log.ERROR, tag, msg, tr);
        }
    }
    public static void d(final String tag, final String msg) {
        if (sEnabled) {
            log(Log.DEBUG, tag, msg);
        }
    }
    
    public static void w(final String tag, final String msg) {
        if (sEnabled) {
            log(Log.WARN, tag, msg);
        }
    }
    public static void v(final String tag, final String msg) {
        if (sEnabled) {
            log(Log.VERBOSE, tag, msg);
        }
    }
    public static void i(final String tag, final String msg) {
        if (sEnabled) {
            log(Log.INFO, tag, msg);
        }
    }

    private static void log(final int priority, final String tag, final String msg, final Throwable tr) {
            String logString = msg;
            if (tr != null) {
                logString += '\n' + Log.getStackTraceString(tr);
            }

            // Break up large log strings into chunks of 4000 characters.
            int offset = 0;
            int inclusiveEnd;
            int length = logString.length();
            // A do-while is used so an empty message still produces one println. For example, 9000
            // characters print as the ranges 0–4000, 4000–8000 and 8000–9000, three calls in all,
            // and the loop stops once inclusiveEnd reaches length.
            do {
                inclusiveEnd = Math.min(length, offset + 4000);
                
                Log.println(priority, tag, logString.substring(offset, inclusiveEnd));

                offset = inclusiveEnd;
            } while (inclusiveEnd < length);
    }

    private static void log(final int priority, final String tag, final String msg) {
        log(priority, tag, msg, null);
    }
}
