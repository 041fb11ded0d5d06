/*
 * Collects SKU details and owned purchases by SKU, and callers only read it, because the
 * constructor and the add methods are package-private and only code in this package can fill it.
 */
package com.meldelix.sdk.economy.stores.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a store query returned: the player's owned purchases and the details of the queried
 * products, both by SKU.
 */
public class Inventory {

    /**
     * Both maps are keyed by SKU, so a second entry for the same SKU replaces the first.
     */
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    /**
     * Null when the store does not know the SKU or it was not queried.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Each call returns a new list that callers may change, and its order follows the HashMap
        // and is not fixed.
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
