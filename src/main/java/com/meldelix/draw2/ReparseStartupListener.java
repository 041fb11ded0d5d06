/*
 * Startup callback for EconomyController.restartEconomy. On success the shop model reparses its
 * in-app purchase items; errors are ignored and trigger no retry.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.listener.StartupListener;

class ReparseStartupListener implements StartupListener {
    final EconomyController owner;

    ReparseStartupListener(EconomyController controller) {
        owner = controller;
    }

    @Override
    public void onSuccess() {
        // Re-parse the IAPs
        SomethingApplication.getDataManager().getShopModel().reparseIAP();
    }

    @Override
    public void onError(EconomyErrorCode economyErrorCode, String s) {

    }
}
