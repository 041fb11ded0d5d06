/*
 * Publishes one experiment's current variant as a global ad-targeting parameter, so ad requests
 * can be targeted by experiment group.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.sdk.mobileads.AdTargetingValue;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

public class ExperimentTargetingRunnable implements Runnable {
    final SomethingApplication app;
    final String key;
    final ExperimentVariantManager variantManager;

    public ExperimentTargetingRunnable(final SomethingApplication app, final String key, final ExperimentVariantManager variantManager) {
        this.app = app;
        this.key = key;
        this.variantManager = variantManager;
    }

    @Override
    public void run() {
        // The parameter name is the key prefixed with experiment., so a key color_test becomes
        // experiment.color_test. The variant is read when run executes, not at construction, so a
        // later run picks up the current value.
        MeldelixAdsManager.addGlobalTargetingParameter("experiment." + key, new AdTargetingValue(variantManager.getVariant(key)));
    }
}
