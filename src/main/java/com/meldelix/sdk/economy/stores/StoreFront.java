/*
 * Defines what the SDK needs from a store integration: lifecycle pass-throughs, price refresh,
 * starting and restoring purchases, and the create, finish, reconcile and fail steps.
 * BaseStoreFront implements these last steps in common and leaves the store-specific methods to
 * subclasses.
 */
package com.meldelix.sdk.economy.stores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meldelix.sdk.economy.EconomyListener;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;

import java.util.Map;

/**
 * A store integration handling real money purchases.
 */
public interface StoreFront
{
    /******************************
     * Lifecycle pass-through methods
     ******************************/

    public void startup();
    public void onDestroy();
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    public int getActivityRequestCode();

    public void initialize(Context context, EconomyListener listener);

    /******************************
     * Item Price Methods
     ******************************/

    public void updateItemPrices();

    /******************************
     * Purchase Methods
     ******************************/

    public void purchase(Item item, Activity userActivity, Map<String, String> xdata, String trackingId);

    public void restoreNonConsumablePurchases();

    public void finishPurchase(final RealMoneyPurchase purchase);

    public void reconcileFinishedPurchase(final RealMoneyPurchase purchase);

    public void recordFailedPurchase(final RealMoneyPurchase purchase);

    /**
     * purchaseInfoDataId names the saved purchase info that is deleted once the purchase is
     * processed, rejected or found already completed.
     */
    public void createPurchase(final RealMoneyPurchase purchase, final String purchaseInfoDataId);
}
