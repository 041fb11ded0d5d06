/*
 * Non-instantiable holder of one static reference to the main thread.
 */
package com.meldelix.sdk.mobileads;

/**
 * Holds the main thread, which the manager records when it starts.
 */
class ThreadChecker {
    static Thread MAIN_THREAD;

    private ThreadChecker() {
    }
}
