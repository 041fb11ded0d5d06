/*
 * Billing-setup callback that only logs whether binding succeeded. It changes no controller state,
 * so code that needs the helper checks isSetupDone itself.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.economy.stores.google.IabHelper;
import com.meldelix.sdk.economy.stores.google.IabResult;
import com.meldelix.sdk.economy.util.EconomyLog;

class IabSetupListener implements IabHelper.OnIabSetupFinishedListener {

    final EconomyController owner;

    IabSetupListener(EconomyController controler) {
        owner = controler;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if(result.isSuccess()) {
            EconomyLog.d(EconomyController.TAG, "Service binding successfull");
        }
        else {
            EconomyLog.d(EconomyController.TAG, "Service binding failed");
        }
    }
}
