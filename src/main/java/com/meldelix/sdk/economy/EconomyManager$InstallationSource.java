/*
 * Fixed set of app stores an installation can come from.
 */
package com.meldelix.sdk.economy;

public enum EconomyManager$InstallationSource {
    GOOGLE_PLAY_STORE,
    AMAZON_APP_STORE,
    APPLE_APP_STORE,
    CN_360
}
