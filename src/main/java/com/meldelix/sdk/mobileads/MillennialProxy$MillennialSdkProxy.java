/*
 * Static entry points to the optional MMSDK class. hasMillennial tells whether the class resolved,
 * and init is guarded by it. init starts the SDK and then sets its log level to match AdLog. The
 * version and default ad id are read reflectively with a fallback value passed in.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * A proxy class that hides complexity and ugliness brought by Java reflection
 * 
 */
public class MillennialProxy$MillennialSdkProxy
{
    /**
     * Private constructor: every member is static.
     */
    private MillennialProxy$MillennialSdkProxy() {}

    public static boolean hasMillennial()
    {
        return (MillennialProxy$MillennialClass.MMSDK != null);
    }

    /**
     * Returns false only when MMSDK is absent. Otherwise it runs both reflective calls and returns
     * true whenever they complete.
     */
    public static boolean init(Context context)
    {
        boolean isInit = false;
        if(hasMillennial())
        {
            // Passes the application context rather than the caller's own context, so the SDK is
            // given the long-lived one.
            MillennialProxy$MillennialSdkProxy$sMethod.initialize.invokeObject(null, context.getApplicationContext());

            if(AdLog.isEnabled())
            {
                // When AdLog is enabled, the SDK log level is DEBUG, otherwise ERROR. The second
                // argument to getInt is passed in the same role as the "none" given to getString
                // below.
                MillennialProxy$MillennialSdkProxy$sMethod.setLogLevel.invokeObject(null, MillennialProxy$MillennialSdkProxy$sField.LOG_LEVEL_DEBUG.getInt(null, 1));
            }
            else
            {
                MillennialProxy$MillennialSdkProxy$sMethod.setLogLevel.invokeObject(null, MillennialProxy$MillennialSdkProxy$sField.LOG_LEVEL_ERROR.getInt(null, 0));
            }

            isInit = true;
        }
        return isInit;
    }

    public static String getSdkVersion()
    {
        // Static field read with null as the receiver, with "none" passed as the fallback.
        return MillennialProxy$MillennialSdkProxy$sField.VERSION.getString(null, "none");
    }

    public static int getDefaultAdId()
    {
        // Static call with null as the receiver, with 0 passed as the fallback.
        return MillennialProxy$MillennialSdkProxy$sMethod.getDefaultAdId.invokeInt(null, 0);
    }

}
