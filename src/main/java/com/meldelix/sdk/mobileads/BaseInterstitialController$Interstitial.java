/*
 * Package-private interface with no members.
 */
package com.meldelix.sdk.mobileads;

interface BaseInterstitialController$Interstitial {
}
