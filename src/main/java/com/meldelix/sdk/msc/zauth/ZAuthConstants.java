/*
 * Holds the fixed values the ZAuth sign-in code passes around: the experiment names, the context a
 * flow reports in, the code it ends with, and the point the account activity starts from. The
 * context enum also sorts its values into WFN, Facebook and anonymous logins and logouts, so
 * callers can test a whole group at once instead of each value.
 */
package com.meldelix.sdk.msc.zauth;

/**
 * The contexts, outcomes and start points of the ZAuth sign-in flow.
 */
public final class ZAuthConstants {

    /**
     * The experiments the sign-in flow reads; fetched when no other list is asked for.
     */
    public static final String[] ZAUTH_EXPERIMENT_ARRAY = {
        "\"msc_GWF_SSO_Before_Splash_v2\"",
        "\"msc_age_verification_entry\"",
        "\"msc_auth_splash_buttons\"",
        "\"msc_email_verification\"",
        "\"msc_master_xpromo\"",
        "\"msc_upgrade_interstitial\"",
        "\"msc_ztrack_sample\""
    };

    /**
     * The only constructor is private, so the class holds just constants and nested enums and is
     * never instantiated from outside.
     */
    private ZAuthConstants() {
    }

    /**
     * What a sign-in flow was doing when it reported its outcome.
     */
    public enum ZAuthClientContext {
        /**
         * Matches none of the group checks below.
         */
        UNKNOWN,
        WFN_LOGIN,
        WFN_LOGIN_WITH_TOKEN,
        WFN_LOGIN_WITH_TOKEN_SKIP_PROMPT,
        WFN_UPGRADE,
        WFN_LOGOUT,
        FACEBOOK_LOGIN,
        FACEBOOK_LOGIN_FIRST_TIME,
        FACEBOOK_UPGRADE,
        FACEBOOK_LOGOUT,
        ANONYMOUS_LOGIN;

        /**
         * True for the four WFN sign-in contexts, WFN_UPGRADE included; WFN_LOGOUT is left out and
         * has its own check.
         */
        public boolean isWfnLogin() {
            return this == WFN_LOGIN || this == WFN_LOGIN_WITH_TOKEN
                || this == WFN_LOGIN_WITH_TOKEN_SKIP_PROMPT || this == WFN_UPGRADE;
        }

        /**
         * True for the three Facebook sign-in contexts, FACEBOOK_UPGRADE included; FACEBOOK_LOGOUT
         * answers only isFacebookLogout.
         */
        public boolean isFbLogin() {
            return this == FACEBOOK_LOGIN || this == FACEBOOK_LOGIN_FIRST_TIME || this == FACEBOOK_UPGRADE;
        }

        public boolean isAnonymousLogin() {
            return this == ANONYMOUS_LOGIN;
        }

        public boolean isWfnLogout() {
            return this == WFN_LOGOUT;
        }

        public boolean isFacebookLogout() {
            return this == FACEBOOK_LOGOUT;
        }
    }

    /**
     * How a sign-in flow ended.
     */
    public enum ZAuthClientResponseCode {
        SUCCESS,
        ERROR_UNKNOWN,
        ERROR_USER_ABORTED,
        ERROR_USER_UNDER_AGE,
        ERROR_NO_ACTIVE_NETWORK,
        ERROR_MISSING_FIELDS,
        ERROR_PLAYER_ID_CONFLICT,
        ERROR_GWF_ID_CONFLICT,
        ERROR_UPGRADE_FB_TO_WFN
    }

    /**
     * Where ZAuthAccountActivity starts its flow.
     */
    public enum ZAuthStartPoint {
        START_WITH_LOGIN,
        START_WITH_LOGIN_WITH_TOKEN,
        START_WITH_FACEBOOK_FAKEOUT,
        START_WITH_FACEBOOK_LOGIN,
        START_WITH_FACEBOOK_LOGOUT,
        START_WITH_FACEBOOK_RENEW_TOKEN,
        START_WITH_CHECK_EV,
        START_WITH_ANON_NOUI
    }
}
