/*
 * Store front without billing. startup does nothing, and purchase and restore answer the listener
 * at once, on the caller's thread, with a BillingNotSupported error.
 */
package com.meldelix.sdk.economy.stores.cn360;

import android.app.Activity;
import android.content.Intent;

import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.stores.BaseStoreFront;

import java.util.Map;

/**
 * Store front for installs from the 360 market. The app carries no payment library for that
 * market, so real-money purchases and restores are reported as not supported; catalog prices are
 * shown as they come from the economy server.
 */
public class Cn360StoreFront extends BaseStoreFront {

    public Cn360StoreFront() {
        // Cleared once in the constructor and never set again in this class.
        mIsBillingSupported = false;
    }

    @Override
    public void startup() {
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code belongs to this store, so every activity result is left for other
        // handlers.
        return false;
    }

    @Override
    public int getActivityRequestCode() {
        return -1;
    }

    @Override
    public void updateItemPrices() {
    }

    @Override
    public void purchase(Item item, Activity userActivity, Map<String, String> xdata, String trackingId) {
        // The error reaches the listener synchronously inside purchase. item must be non-null
        // because its SKU is read; userActivity, xdata and trackingId are ignored.
        getListener().onPurchaseError(item.getSku(), EconomyErrorCode.BillingNotSupported, "Billing is not supported");
    }

    @Override
    public void restoreNonConsumablePurchases() {
        getListener().onRestoreNonConsumablePurchasesError(EconomyErrorCode.BillingNotSupported, "Billing is not supported");
    }

    @Override
    public void closePurchase(RealMoneyPurchase purchase) {
    }
}
