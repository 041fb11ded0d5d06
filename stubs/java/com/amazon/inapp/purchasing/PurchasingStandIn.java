// Stand-in control for the Amazon Appstore stand-in: what a test may change about the store's answers.
package com.amazon.inapp.purchasing;

public final class PurchasingStandIn {

    private PurchasingStandIn() {
    }

    /** Whether the customer pays for the next purchases (false until a test says otherwise). */
    public static void setPaid(boolean paid) {
        PurchasingManager.sPaid = paid;
    }

    /** The request id of the latest purchase asked for, or null. */
    public static String lastPurchaseRequestId() {
        return PurchasingManager.sLastPurchaseRequestId;
    }

    /** Lists a product at a display price such as "$0.99". */
    public static void setProduct(String sku, String price) {
        synchronized (PurchasingManager.class) {
            PurchasingManager.sPrices.put(sku, price);
        }
    }
}
