/*
 * Holds static helpers that join a provider's base name with the app's suffix and turn an
 * authority and path into a content URI.
 */
package com.meldelix.sdk.msc.defs;

import android.net.Uri;

import com.meldelix.sdk.msc.MSCManager;

/**
 * Builds the authorities and content URIs of the Msc content providers.
 */
public final class DefsUtil {

    private DefsUtil() {
    }

    /**
     * The base with the app's authority suffix, so that each app that embeds the SDK registers
     * providers of its own, e.g. "com.meldelix.sdk.msc.provider.friendsprovider" becomes
     * "com.meldelix.sdk.msc.provider.friendsprovider." + suffix.
     */
    public static String createAuthority(String authorityBase) {
        return authorityBase + "." + MSCManager.getAuthoritySuffix();
    }

    public static Uri createUri(String authority, String path) {
        return Uri.parse("content://" + authority + "/" + path);
    }
}
