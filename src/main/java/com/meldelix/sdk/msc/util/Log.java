/*
 * Mirrors the static method names of android.util.Log so SDK code can log by changing only its
 * import. i, w, d, e and v forward to MscMeldelixLogger.log with the matching android.util.Log
 * priority constant, with or without a Throwable, so whatever that logger does with a priority
 * applies to every level. wtf follows its own debug-only path, described below.
 */
package com.meldelix.sdk.msc.util;

import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;
import com.meldelix.sdk.msc.api.MscMeldelixLogger;

/**
 * Utility class that routes logging through MscMeldelixLogger.
 */
public class Log {

	public static void i(String tag, String msg) {
		MscMeldelixLogger.log(android.util.Log.INFO, tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		MscMeldelixLogger.log(android.util.Log.INFO, tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		MscMeldelixLogger.log(android.util.Log.WARN, tag, msg);
	}

	public static void w(String tag, Throwable tr) {
		// Passes a null message, so only the throwable carries content at WARN level.
		w(tag, null, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		MscMeldelixLogger.log(android.util.Log.WARN, tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		MscMeldelixLogger.log(android.util.Log.DEBUG, tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		MscMeldelixLogger.log(android.util.Log.DEBUG, tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		MscMeldelixLogger.log(android.util.Log.ERROR, tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		MscMeldelixLogger.log(android.util.Log.ERROR, tag, msg, tr);
	}

	public static void v(String tag, String msg) {
		MscMeldelixLogger.log(android.util.Log.VERBOSE, tag, msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		MscMeldelixLogger.log(android.util.Log.VERBOSE, tag, msg, tr);
	}

  /**
   * Unlike the other levels, wtf bypasses MscMeldelixLogger and writes straight to android.util.Log,
   * and only in debug mode; outside it the call does nothing.
   */
  public static void wtf(String tag, String msg, Throwable tr) {
    if(MscMeldelixApplicationImpl.INSTANCE.isDebugMode()){
      android.util.Log.wtf(tag, msg, tr);
    }
  }

  public static void wtf(String tag, String msg) {
    if(MscMeldelixApplicationImpl.INSTANCE.isDebugMode()){
      android.util.Log.wtf(tag, msg);
    }
  }

  public static void wtf(String tag, Throwable tr) {
    if(MscMeldelixApplicationImpl.INSTANCE.isDebugMode()){
      android.util.Log.wtf(tag, tr);
    }
  }
}
