/*
 * Interstitial controller parameters add one incentivized credit queue field to the shared ad-slot
 * parameters.
 */
package com.meldelix.sdk.mobileads;

abstract class BaseInterstitialControllerParameters extends BaseAdSlotControllerParameters {
    IncentivizedCreditQueue mIncentivizedCreditQueue;
}
