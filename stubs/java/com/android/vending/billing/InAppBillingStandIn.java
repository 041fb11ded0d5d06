// Stand-in for the Google Play billing service and its purchase screen: products, owned purchases and the buyer's answer.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player does not pay: the purchase screen answers "cancelled" unless a test has called
 * setPaid(true). Paid purchases are signed with the key a test gives to setSigningKey (none by
 * default, so they carry an empty signature that no app key verifies).
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private final Context mContext;
    private final Map<String, String> mPrices = new LinkedHashMap<String, String>();
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
    private boolean mPaid = false;
    private PrivateKey mSigningKey;
    private String[] mPendingBuy;

    public InAppBillingStandIn(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Lists a product at a display price such as "$0.99". */
    public synchronized void setProduct(String sku, String price) {
        mPrices.put(sku, price);
    }

    public synchronized void setPaid(boolean paid) {
        mPaid = paid;
    }

    public synchronized void setSigningKey(PrivateKey key) {
        mSigningKey = key;
    }

    /**
     * What the purchase screen hands back for the last buy: the result code for onActivityResult
     * and its data. A paid purchase becomes owned.
     */
    public synchronized BuyResult answerPurchaseScreen() {
        String[] buy = mPendingBuy;
        mPendingBuy = null;
        Intent data = new Intent();
        if (buy == null || !mPaid) {
            data.putExtra("RESPONSE_CODE", 1);
            return new BuyResult(Activity.RESULT_CANCELED, data);
        }
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "standin." + UUID.randomUUID());
            purchase.put("packageName", buy[0]);
            purchase.put("productId", buy[1]);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", buy[3]);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            String json = purchase.toString();
            String signature = sign(json);
            mOwned.put(buy[1], new String[] {buy[2], json, signature});
            data.putExtra("RESPONSE_CODE", 0);
            data.putExtra("INAPP_PURCHASE_DATA", json);
            data.putExtra("INAPP_DATA_SIGNATURE", signature);
            return new BuyResult(Activity.RESULT_OK, data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String sign(String data) {
        if (mSigningKey == null) {
            return "";
        }
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(mSigningKey);
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                String price = mPrices.get(sku);
                if (price != null) {
                    try {
                        // The title is the SKU itself, and only productId, type, price and title
                        // are set, whereas Play returns the configured title with more fields,
                        // such as the description.
                        details.add(new JSONObject().put("productId", sku).put("type", type).put("price", price)
                                .put("title", sku).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (mOwned.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 7);
            return answer;
        }
        mPendingBuy = new String[] {packageName, sku, type, developerPayload};
        // The intent opens no real store screen, and the test supplies the buyer's answer through
        // answerPurchaseScreen; Play's buy intent starts its own purchase flow instead.
        Intent screen = new Intent(PACKAGE + ".billing.PURCHASE").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The continuation token is ignored, so every matching purchase comes in one answer with
        // no INAPP_CONTINUATION_TOKEN, whereas Play may split long lists into pages.
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
            if (owned.getValue()[0].equals(type)) {
                skus.add(owned.getKey());
                data.add(owned.getValue()[1]);
                signatures.add(owned.getValue()[2]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
            if (owned.getValue()[1].contains("\"" + purchaseToken + "\"")) {
                mOwned.remove(owned.getKey());
                return 0;
            }
        }
        return 8;
    }

    /** The purchase screen's answer, as onActivityResult receives it. */
    public static final class BuyResult {
        public final int resultCode;
        public final Intent data;

        BuyResult(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
