// Stand-in for Amazon in-app purchasing's Receipt.
package com.amazon.inapp.purchasing;

public class Receipt {

    private final String mSku;
    private final String mPurchaseToken;

    Receipt(String sku, String purchaseToken) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
