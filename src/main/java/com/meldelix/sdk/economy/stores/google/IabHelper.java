/*
 * Wraps the billing service's AIDL interface for one app context. startSetup must finish
 * successfully before any other call, because every later call goes through mService, which only
 * the service connection sets; dispose undoes the binding. A purchase is a two-part exchange:
 * launchPurchaseFlow stores the request code, item type and listener, and handleActivityResult
 * later uses and clears them, checking the signature with verifyPurchase. queryInventory pages
 * through owned purchases and optional SKU details synchronously, while queryInventoryAsync runs
 * it on a new thread and posts the result to the main looper.
 */
package com.meldelix.sdk.economy.stores.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Google Play billing service (version 3 of its interface): binds to it, buys
 * through its purchase screen, verifies each purchase against the app's public key, and queries
 * owned purchases and product details. Results of the asynchronous calls come back on the main
 * thread.
 */
public class IabHelper {

    private static final String LOG_TAG = "IabHelper";

    // Response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    // Errors found by the helper itself
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // Keys of the service's bundles
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String BILLING_PACKAGE = "com.android.vending";
    /**
     * Passed to every service call; setup succeeds only if the service supports this version for
     * in-app items.
     */
    private static final int API_VERSION = 3;

    /**
     * Called when setup finishes, successfully or not.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Called when a purchase flow ends; purchase is null unless the result is a success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Called when an inventory query ends; inventory is null when it failed.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * Set from context.getApplicationContext(), so the helper does not hold on to the caller's
     * activity.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog = false;

    /**
     * Volatile because the connection callbacks on the main thread and callers on other threads
     * both read or write it.
     */
    private volatile boolean mSetupDone = false;
    /**
     * Written only during setup; while false, queryInventory skips subscriptions entirely.
     */
    private boolean mSubscriptionsSupported = false;
    /**
     * Set when queryInventoryAsync starts and cleared on its worker thread once the query ends,
     * just before the result is posted to the main thread.
     */
    private volatile boolean mAsyncInProgress = false;

    /**
     * Null until the connection callback fills it, and null again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * The three purchase fields are written together by launchPurchaseFlow and describe at most
     * one flow at a time; a new launch overwrites the one before.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    /**
     * Cleared by handleActivityResult before it is called, so each flow's listener fires at most
     * once from there.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's public key from the Play console, base64 encoded; purchases
     *                        are only accepted when their signature verifies under it
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * Binds to the billing service and checks that it supports in-app items for this app.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Guards against binding twice. After a disconnect mSetupDone is false again, so setup may
        // be started anew.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // asInterface gives null for a null binder; the listener then hears the same
                // unavailable result as for a failed bind.
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    // In-app support is required; a non-OK answer ends setup with that code and
                    // leaves mSetupDone false.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional: a non-OK answer only leaves the flag
                    // false, and setup still succeeds.
                    mSubscriptionsSupported =
                            mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the listener runs, so the listener may start queries from inside its
                // callback.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // A disconnect resets setup, so isSetupDone turns false and startSetup may be
                // called again.
                mService = null;
                mSetupDone = false;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(BILLING_PACKAGE);
        // When bindService returns false the connection callback never runs, so the listener is
        // told here instead. When it returns true, the listener hears later from
        // onServiceConnected.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds from the service; the helper cannot be used afterwards.
     */
    public void dispose() {
        // Cleared first so isSetupDone reads false even before the unbinding.
        mSetupDone = false;
        // mServiceConn is null when setup never started or dispose already ran, so dispose may be
        // called more than once.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        // With the listener gone, a late activity result makes handleActivityResult return false.
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * Same flow with the subscription item type, which later sets the type on the returned
     * Purchase.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Opens the store's purchase screen from act; its answer reaches handleActivityResult through
     * act's onActivityResult with the same request code.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            // A missing response code counts as OK, as decided in getResponseCode.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only after the service agreed, so a refused buy never replaces a flow already
            // waiting for its result.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The request code passes through the activity and is matched again in
            // handleActivityResult; the flag and extra-flag arguments are plain zeros.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Hands the purchase screen's answer to the purchase listener. Returns false when the request
     * code is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different code, or no flow waiting, is not this helper's result; returning false lets
        // the caller hand it elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any listener call, so every path below reports at most once and a
        // repeated result is ignored.
        mPurchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // data.getExtras() may be null; getResponseCode then treats the code as OK.
        int responseCode = getResponseCode(data.getExtras());
        // Both values decide the case. For example, RESULT_OK with response 0 goes on to parse,
        // RESULT_OK with a non-zero response reports that response, and RESULT_CANCELED maps to
        // the user-cancelled code whatever the response.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsing comes before verification, so a verification failure can name the SKU
                // and still hand the parsed purchase to the listener.
                purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Unlike the other failures, a failed verification still passes the purchase, so the
            // listener must check the result code before granting anything.
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The owned purchases that verify under the public key and, when querySkuDetails is set, the
     * details of moreSkus. Runs on the calling thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Filled by several service calls; a failure in any of them discards the partial inventory
        // and throws instead.
        Inventory inventory = new Inventory();
        try {
            queryPurchases(inventory, ITEM_TYPE_INAPP);
            if (querySkuDetails) {
                querySkuDetails(inventory, ITEM_TYPE_INAPP, moreSkus);
            }
            if (mSubscriptionsSupported) {
                queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (querySkuDetails) {
                    querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSkus);
                }
            }
        } catch (RemoteException e) {
            // Remote and JSON failures become IabException with the helper's own codes. An
            // IabException from a non-OK response passes through with the service's code.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return inventory;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Runs queryInventory on a background thread; the listener is called on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Created on the calling thread but tied to the main looper, so the result always arrives
        // on the main thread, whichever thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        mAsyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    // On failure, inventory stays null and the result is the exception's, which
                    // matches the listener's contract.
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                mAsyncInProgress = false;
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Uses up an in-app purchase so it can be bought again. Runs on the calling thread.
     */
    public void consume(Purchase purchase) throws IabException {
        // Only in-app items can be consumed; subscription purchases are refused before any service
        // call.
        if (!ITEM_TYPE_INAPP.equals(purchase.mItemType)) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.mItemType + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // An empty or null token is refused locally instead of being sent.
        if (TextUtils.isEmpty(token)) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            // A non-OK answer is thrown with the service's own code, so callers can tell it apart
            // from the helper's errors.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    private void queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException, IabException {
        // Starts with a null token for the first page. Each page's token asks for the next page,
        // and an empty or missing token ends the loop. For example, two pages mean two
        // getPurchases calls, the second passing the first page's token.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            // Any non-OK page aborts the query; queryInventory then throws rather than return the
            // partial inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists are read in parallel: the signature at index i belongs to the purchase
            // data at index i.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase that does not verify is left out, as if it were not owned.
                if (verifyPurchase(purchaseData, signature)) {
                    // Building the Purchase may throw JSONException, which ends the whole query.
                    inventory.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    EconomyLog.w(LOG_TAG, "Purchase signature verification failed, not adding item: " + purchaseData);
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
    }

    private void querySkuDetails(Inventory inventory, String itemType, List<String> moreSkus)
            throws RemoteException, JSONException, IabException {
        ArrayList<String> skus = new ArrayList<String>();
        // moreSkus is copied into a new list because the bundle stores an ArrayList; null counts
        // as empty.
        if (moreSkus != null) {
            skus.addAll(moreSkus);
        }
        // With no SKUs the service is not called at all, and the inventory gets no details.
        if (skus.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        int response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error refreshing inventory (querying prices of items).");
        }
        ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        // A missing details list is treated as no details rather than as an error.
        if (list != null) {
            for (String json : list) {
                inventory.addSkuDetails(new SkuDetails(itemType, json));
            }
        }
    }

    private static int getResponseCode(Bundle bundle) {
        // A null bundle counts the same as a missing code.
        Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (o == null) {
            // The service leaves the code out when it is OK.
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Read through Number, so any boxed numeric type works; a non-numeric value throws
        // ClassCastException.
        return ((Number) o).intValue();
    }

    /**
     * True when signature is a valid SHA1withRSA signature of signedData under the app's public
     * key. Without a key nothing verifies.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Empty data or an empty signature also fails without trying the key.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and built again on every call; a malformed key throws and is
            // caught below, so verification fails.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signed bytes are the UTF-8 encoding of the purchase JSON exactly as received, so
            // that text must not be reparsed or reformatted before this check.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            EconomyLog.w(LOG_TAG, "Purchase signature could not be checked: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            EconomyLog.d(LOG_TAG, msg);
        }
    }
}
