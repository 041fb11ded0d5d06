/*
 * Queues runnables on a handler bound to the main looper. post returns at once, even when called
 * on the main thread.
 */
package com.braneria.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, from whatever thread asks.
 */
final class UiThreadHandler {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private UiThreadHandler() {
	}

	static void post(Runnable runnable) {
		HANDLER.post(runnable);
	}
}
