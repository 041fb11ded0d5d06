// Stand-in for the Millennial Media ad SDK's entry point (an ad service not reachable here): its version, log levels and set-up.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

public final class MMSDK {
    public static final String VERSION = "standin";

    public static final int LOG_LEVEL_ERROR = 0;
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_VERBOSE = 3;

    private static final int DEFAULT_AD_ID = View.generateViewId();

    private static Context sContext;
    private static int sLogLevel = LOG_LEVEL_ERROR;

    private MMSDK() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    /** The view id given to ad views. */
    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }
}
