/*
 * Robolectric shadow that runs each queued shared-preferences write immediately on the writing
 * thread, leaving nothing queued when Robolectric resets between tests.
 */
package com.meldelix.draw2;

import android.app.QueuedWork;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support: a shared-preferences write that waits its turn runs at once on the writing thread. Robolectric
 * drops the writes still queued when it resets between test methods, and a thread of the earlier test's app that
 * waits on its commit then waits for ever, holding its locks (a later sign-in hung on one). A phone runs them all.
 */
@Implements(value = QueuedWork.class, isInAndroidSdk = false)
public class InlineQueuedWork {

    @Implementation
    protected static void queue(Runnable work, boolean shouldDelay) {
        // shouldDelay is ignored; the work always finishes before queue returns.
        work.run();
    }
}
