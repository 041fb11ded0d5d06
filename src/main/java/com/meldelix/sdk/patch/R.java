package com.meldelix.sdk.patch;

/**
 * <p>
 * This is the static container class that allows access to the various
 * resource files (strings, etc.) that are stored in this library.
 * </p>
 */
public final class R {

    public static final class string {
        public static final int client_id = 0x7f070021;
        public static final int version = 0x7f070020;
    }
}
