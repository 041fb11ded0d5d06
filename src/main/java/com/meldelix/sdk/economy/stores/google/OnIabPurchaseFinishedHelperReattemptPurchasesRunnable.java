/*
 * Defers a call to reattemptPurchases on the store front reached through the given helper, so
 * whoever posts it decides when that retry runs.
 */
package com.meldelix.sdk.economy.stores.google;

/**
 * Runnable that calls reattemptPurchases() on the helper's store front
 */
class OnIabPurchaseFinishedHelperReattemptPurchasesRunnable implements Runnable {

    /**
     * Holds the helper only to reach its store front when the task runs.
     */
    final GooglePlayStoreFront.OnIabPurchaseFinishedHelper helper;

    OnIabPurchaseFinishedHelperReattemptPurchasesRunnable(GooglePlayStoreFront.OnIabPurchaseFinishedHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // Runs the reattempt later, outside the purchase callback that posted it.
        helper.front.reattemptPurchases();
    }
}
