package com.meldelix.core.util;

import android.content.Context;

import com.meldelix.core.R;

/**
 * A place where we can access the version variable in a Context - R class file
 * 
 */
public final class Version
{

    /**
     * Looks up the ZDK Version in the strings.xml file.
     * 
     * @param context The context used to look up the version string.
     * @return The ZDK Version
     */
    public static final String zdkVersion(Context context)
    {
        // Read from the string resource named version, so the value depends on the packaged
        // resources rather than code.
        return context.getResources().getString(R.string.version);
    }

}
