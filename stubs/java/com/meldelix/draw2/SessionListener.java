// Stand-in for the crash reporting service's listener (Crashlytics) under the name the app calls.
package com.meldelix.draw2;

public interface SessionListener {
    /** Called when the previous run ended in a crash. */
    void onReady();
}
