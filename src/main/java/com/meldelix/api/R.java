package com.meldelix.api;

public final class R {
    public static final class string {

        public static final int version = 0x7f070020;
        public static final int client_id = 0x7f070021;
    }
}
