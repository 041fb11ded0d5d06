/*
 * Controller parameters that add an incentivized ad cache to the interstitial set.
 */
package com.meldelix.sdk.mobileads;

class IncentivizedControllerParameters extends InterstitialControllerParameters
{
    IncentivizedAdCache mIncentivizedAdCache;
    
    IncentivizedControllerParameters() {
        super();
    }
}
