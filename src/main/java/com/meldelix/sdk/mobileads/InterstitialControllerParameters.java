/*
 * Adds nothing to BaseInterstitialControllerParameters; InterstitialController's constructor takes
 * it and hands it to its base class.
 */
package com.meldelix.sdk.mobileads;

class InterstitialControllerParameters extends BaseInterstitialControllerParameters {
}
