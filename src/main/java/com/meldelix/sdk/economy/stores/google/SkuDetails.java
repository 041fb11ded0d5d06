/*
 * Parses store product JSON into its SKU and display price and keeps the raw text for toString.
 * Invalid JSON throws JSONException from the constructor.
 */
package com.meldelix.sdk.economy.stores.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it, with its price formatted for the player's locale.
 */
public class SkuDetails {

    private final String mItemType;
    private final String mSku;
    private final String mPrice;
    private final String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        // The price string is taken as the store formats it, and an absent productId or price
        // becomes an empty string rather than null.
        mPrice = o.optString("price");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
