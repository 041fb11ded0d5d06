// Stand-in for Crashlytics (crash reporting service): the kind of event recorded.
package com.crashlytics.android.internal;

public enum W {
    CRASH
}
