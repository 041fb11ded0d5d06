/*
 * Sends debug and error lines to android.util.Log under TAG. String.valueOf logs a null message as
 * the text null.
 */
package com.braneria.sdk;

/**
 * The SDK's log, under one tag.
 */
final class Log {
	private static final String TAG = "BranEria";

	private Log() {
	}

	static void d(String message) {
		android.util.Log.d(TAG, String.valueOf(message));
	}

	static void e(String message) {
		android.util.Log.e(TAG, String.valueOf(message));
	}
}
