// Stand-in for Amazon in-app purchasing's Item: a product and its display price.
package com.amazon.inapp.purchasing;

public class Item {

    private final String mSku;
    private final String mPrice;

    Item(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
