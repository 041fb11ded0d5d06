/*
 * Connects the SDK's store-front contract to Google Play billing through an IabHelper. startup
 * binds the helper, and once setup succeeds it refreshes catalog prices and re-queries owned
 * purchases. purchase stores a random developer payload in LocalStorage and then launches either
 * the subscription flow or the one-time flow. The completion callbacks turn each Play Purchase
 * into a RealMoneyPurchase through getRealMoneyPurchase and pass it to createPurchase, or they
 * report errors and cancellations through the listener and queued tracking events. The shared
 * mHelper must be set up before purchases, restores or activity results can work.
 */
package com.meldelix.sdk.economy.stores.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.EconomyEventManager;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Item$Stereotype;
import com.meldelix.sdk.economy.model.PurchaseTrackingEvent;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.stores.BaseStoreFront;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayStoreFront extends BaseStoreFront {

    static final String LOG_TAG = GooglePlayStoreFront.class.getSimpleName();

    /**
     * Request code given to both purchase flows so the resulting activity result can be routed
     * back; getActivityRequestCode reports whatever code the helper itself holds.
     */
    public static final int DEFAULT_PURCHASE_ACTIVITY_CODE = 10001;

    /**
     * Created by startup and set to null by onDestroy; purchase, restoreNonConsumablePurchases,
     * reattemptPurchases, handleActivityResult, getActivityRequestCode and updateItemPrices all
     * dereference it, so startup must run first.
     */
    IabHelper mHelper;

    /**
     * Tracking id of the latest purchase call; the failure callbacks update that queued event and
     * clear the field, and each new purchase call overwrites it.
     */
    String mCurrentTrackingId;

    /**
     * Restore handles only purchases whose item type is "subs"; one-time "inapp" purchases go
     * through the reattempt adapter instead.
     */
    private IabHelper.QueryInventoryFinishedListener mRestoreNonConsumablePurchasesAdapter = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                EconomyLog.e(LOG_TAG, "mRestoreNonConsumablePurchasesAdapter failed: " + result.getMessage());

                EconomyTrackHelper.logPurchaseRestoreFailure(EconomyErrorCode.ServerCommunicationError.toString());

                // The listener always receives ServerCommunicationError here; the actual Play
                // message goes only to the log.
                getListener().onRestoreNonConsumablePurchasesError(EconomyErrorCode.ServerCommunicationError, "Could not connect to server");
                return;
            } else {

                for (Purchase purchase : inventory.getAllPurchases()) {

                    if (purchase.mItemType.equals("subs")) {
                        RealMoneyPurchase realMoneyPurchase = getRealMoneyPurchase(purchase);
                        // The developer payload is the UUID written by purchase, which lets
                        // getRealMoneyPurchase recover the variant, extra properties and tracking
                        // id stored with it.
                        createPurchase(realMoneyPurchase, realMoneyPurchase.getDeveloperPayload());
                    }
                }
            }
        }
    };

    /**
     * Used after setup and after each purchase flow, this adapter re-delivers through
     * createPurchase each "inapp" purchase that the inventory still lists.
     */
    private IabHelper.QueryInventoryFinishedListener mReattemptPurchasesAdapter = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                EconomyLog.e(LOG_TAG, "mReattemptPurchasesAdapter failed: " + result.getMessage());
                EconomyTrackHelper.logReattemptPurchasesFailure(EconomyErrorCode.ServerCommunicationError.toString());
                // A failure here is only logged and tracked; no listener callback fires.
                return;
            }
            else {

                EconomyLog.d(LOG_TAG, "Reattempt purchases completed: " + inventory.getAllPurchases().size());

                for (Purchase purchase : inventory.getAllPurchases()) {
                    EconomyLog.d(LOG_TAG, "Purchase " + purchase.getOrderId());
                    if (purchase.mItemType.equals("inapp")) {
                        RealMoneyPurchase realMoneyPurchase = getRealMoneyPurchase(purchase);
                        createPurchase(realMoneyPurchase, realMoneyPurchase.getDeveloperPayload());
                    }
                }
            }
        }
    };

    @Override
    public void startup() {

        String base64PublicKey = EconomyConfiguration.sharedConfiguration().getGooglePlayBase64EncodedPublicKey();

        if(base64PublicKey == null) {
            throw new RuntimeException("Must provide Google Play Base 64 Encoded Public Key before calling startup");
        }

        // The helper is built once; after onDestroy clears it, the next startup call builds a new
        // one.
        if (mHelper == null) {
            mHelper = new IabHelper(getContext(), base64PublicKey);

            if(EconomyLog.isEnabled()) {
                mHelper.enableDebugLogging(true);
            }
        }

        // Setup is asynchronous, so the price refresh and reattempt run only inside the success
        // callback, because both return early while isSetupDone is false.
        if (!mHelper.isSetupDone()) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        EconomyLog.d(LOG_TAG, "Service binding successfull");
                        // updateItemPrices posts its query to the main looper, so
                        // reattemptPurchases may start its own query first; the posted query
                        // catches and logs anything it throws.
                        updateItemPrices();
                        reattemptPurchases();
                    } else {
                        // Nothing retries a failed setup; later purchase and restore calls report
                        // BillingNotSupported, handleActivityResult returns false and
                        // getActivityRequestCode returns -1.
                        EconomyLog.d(LOG_TAG, "Service binding failed");
                    }
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }


    /**
     * A handler on the main thread, for work that has to run after the current callback.
     */
    Handler getHandler() {
        return new Handler(getContext().getMainLooper());
    }

    final RealMoneyPurchase getRealMoneyPurchase(Purchase purchase) {

        String purchaseToken = null;

        // Only one-time products get a token; subscriptions are built with a null token.
        if (purchase.getItemType().equals("inapp")) {
            purchaseToken = purchase.getToken();
        }

        // All three lookups are keyed by the developer payload that purchase stored with
        // LocalStorage.addItemPurchaseInfo.
        String variantCode = LocalStorage.getInstance().getItemPurchaseVariantCode(purchase.getDeveloperPayload());
        String eventTrackingId = LocalStorage.getInstance().getEventTrackingIdentifierFromQueueTable(purchase.getDeveloperPayload());
        JSONObject additonalProperty = LocalStorage.getInstance().getItemPurchaseAdditionalProperties(purchase.getDeveloperPayload());

        // The quantity is always 1 and the purchase time is converted from Play's epoch
        // milliseconds to a Date.
        return new RealMoneyPurchase(
                purchase.getSku(),
                variantCode,
                1,
                new Date(purchase.getPurchaseTime()),
                purchase.getDeveloperPayload(),
                purchase.getOriginalJson(),
                purchase.getSignature(),
                purchase.getOrderId(),
                purchaseToken,
                additonalProperty,
                eventTrackingId);
    }

    private Purchase createPurchaseFromRealMoney(RealMoneyPurchase realMoneyPurchase) {

        Purchase purchase = null;
        try {
            // A null notification id means a subscription and anything else means a one-time
            // product; for example, a non-null id rebuilds an "inapp" Purchase from the stored
            // receipt JSON and signature.
            String purchaseType = (realMoneyPurchase.getNotificationId()== null ? "subs" : "inapp");

            purchase = new Purchase(purchaseType, realMoneyPurchase.getReceiptData(),
                    realMoneyPurchase.getReceiptSignature());

        } catch (JSONException e) {
            EconomyLog.e(LOG_TAG, "Error loading RealMoneyPurchase", e);
        }
        // This is null when the receipt JSON cannot be parsed, and closePurchase then skips
        // consumption.
        return purchase;
    }

    @Override
    public void purchase(Item item, Activity activity, Map<String, String> extraAdditionalProperties, String eventTrackingId) {

        // Activity must be present
        if(activity == null) {
            // A missing activity counts as a developer error; unlike the billing check below, no
            // failed purchase is recorded.
            EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(eventTrackingId,
                    PurchaseTrackingEvent.PurchaseEventName.PAYMENT_INITIATE_FAILED, null, "Activity must be specified", item, 1, null));
            getListener().onPurchaseError(item.getSku(),
                    EconomyErrorCode.DeveloperError,
                    "Activity must be specified");
            return;
        }

        if (!mHelper.isSetupDone()) {
            // Purchase attempted and it did not connect BillingService
            createFailedPurchase(null, item.getSku(), item, "Billing not supported or not started properly", eventTrackingId);

            EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(eventTrackingId,
                    PurchaseTrackingEvent.PurchaseEventName.PAYMENT_INITIATE_FAILED, null, "Billing not supported or started incorrectly", item, 1, null));
            getListener().onPurchaseError(item.getSku(),
                    EconomyErrorCode.BillingNotSupported,
                    "Billing was not started properly");
            return;
        }

        // A fresh UUID ties this launch to the stored SKU, variant, extra properties and tracking
        // id; Play hands it back as the purchase's developer payload.
        String developerPayload = UUID.randomUUID().toString();
        JSONObject jsonObject = null;
        // With no extra properties, the stored JSON is null.
        if(extraAdditionalProperties != null) {
            jsonObject= new JSONObject(extraAdditionalProperties);
        }
        LocalStorage.getInstance().addItemPurchaseInfo(item.getSku(), item.getVariantCode(), developerPayload, jsonObject, eventTrackingId);

        mCurrentTrackingId = eventTrackingId;

        // if item is a subscription
        boolean subscription = false;
        try {
            // A SUBSCRIPTION stereotype or xData {"subscription": true} picks the subscription
            // flow, and {"subscription": false} or a missing key picks the one-time flow; a value
            // getBoolean cannot read, such as "yes", throws, logs a warning and leaves
            // subscription false.
            subscription = item.getStereotype() == Item$Stereotype.SUBSCRIPTION || (item.getXData() != null && item.getXData().has("subscription") && item.getXData().getBoolean("subscription"));
        } catch (JSONException e) {
            EconomyLog.w(LOG_TAG, "item's subscription user data misconfigured");
        }
        EconomyLog.d(LOG_TAG, "subscription user data is " + String.valueOf(subscription));

        // Log purchase initiated
        EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(eventTrackingId,
                PurchaseTrackingEvent.PurchaseEventName.PAYMENT_INITIATED,null, null,item, 1, null));

        // Both flows report to a new OnIabPurchaseFinishedHelper that carries the SKU, so failures
        // can be matched back to the item.
        if (subscription) {
            mHelper.launchSubscriptionPurchaseFlow(
                    activity,
                    item.getSku(),
                    DEFAULT_PURCHASE_ACTIVITY_CODE,
                    new OnIabPurchaseFinishedHelper(item.getSku()),
                    developerPayload);
        }
        else {
            mHelper.launchPurchaseFlow(
                    activity,
                    item.getSku(),
                    DEFAULT_PURCHASE_ACTIVITY_CODE,
                    new OnIabPurchaseFinishedHelper(item.getSku()),
                    developerPayload);
        }
    }

    @Override
    public void closePurchase(RealMoneyPurchase realMoneyPurchase) {
        // Only purchases with a notification id are consumed; subscriptions, which Play does not
        // consume, are left alone.
        if (realMoneyPurchase.getNotificationId() != null) {

            EconomyLog.d(LOG_TAG, "Consume Purchase");
            Purchase p = createPurchaseFromRealMoney(realMoneyPurchase);
            if (p != null) {
                try {
                    mHelper.consume(p);
                } catch (IabException e) {
                    // A failed consume is only logged; the caller is not told.
                    EconomyLog.e(LOG_TAG, "consume purchase failed", e);
                }
            }
        }
    }

    @Override
    public void restoreNonConsumablePurchases() {

        EconomyTrackHelper.logPurchaseRestoreInitiated();
        // The initiated callback fires before the setup check, so a listener can see an initiated
        // callback followed at once by an error.
        getListener().onRestoreNonConsumablePurchasesInitiated();

        if (!mHelper.isSetupDone()) {
            // Restore attempted but BillingService was not started
            getListener().onRestoreNonConsumablePurchasesError(EconomyErrorCode.BillingNotSupported,
                    "Billing was not started properly");
            return;
        }
        mHelper.queryInventoryAsync(mRestoreNonConsumablePurchasesAdapter);
    }

    final void reattemptPurchases() {

        EconomyLog.d(LOG_TAG, "calling reattemptPurchases");

        if (!mHelper.isSetupDone()) {
            EconomyLog.w(LOG_TAG, "reattemptPurchases failed - billing not yet started");
            return;
        }

        try {
            // Any Throwable from starting the query is logged as a warning, so a reattempt never
            // raises an error to its caller.
            mHelper.queryInventoryAsync(mReattemptPurchasesAdapter);
        } catch (Throwable t) {
            EconomyLog.w(LOG_TAG, "reattemptPurchases failed - " + t.getLocalizedMessage());
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false until setup completes, so the caller treats the result as not handled by
        // billing.
        if (mHelper.isSetupDone()) {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        } else
            return false;
    }

    @Override
    public int getActivityRequestCode() {
        if (mHelper.isSetupDone()) {
            return mHelper.getRequestCode();
        }
        // -1 means billing is not set up and there is no request code to match.
        return -1;
    }

    @Override
    public void updateItemPrices() {

        EconomyLog.i(LOG_TAG, "fetchItemInfo method called");
        List<String> itemSkus = new ArrayList<String>();
        List<Item> items = LocalStorage.getInstance().getCatalog().getItems();
        for (Item item : items) {
            // Only non-null items that offer a real-money purchase are priced; for example, a
            // catalog [A real-money, B not, null] queries only A's SKU.
            if (item != null && item.isRealPurchaseAvailable()) {
                itemSkus.add(item.getSku());
            }
        }

        if (!mHelper.isSetupDone()) {
            EconomyLog.i(LOG_TAG, "fetchItemInfo failed - billing not yet started");
        } else if (mHelper.isAsyncInProgress()) {
            // The price fetch is dropped, not queued, while another async helper operation is
            // running.
            EconomyLog.i(LOG_TAG, "fetchItemInfo failed - operation already in progress");
        } else {
            // Fetch prices on the main thread
            Handler handler = new Handler(getContext().getMainLooper());
            // The query runs later on the main looper, so exceptions are caught inside the
            // runnable rather than by this method.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // FetchPricesHelper reads the prices from the SKU details of the inventory
                        // this query returns.
                        mHelper.queryInventoryAsync(true, itemSkus, new FetchPricesHelper(itemSkus));
                    } catch (Throwable t) {
                        EconomyLog.w(LOG_TAG, t.getLocalizedMessage());
                    }
                }
            });
        }
    }

    class FetchPricesHelper implements IabHelper.QueryInventoryFinishedListener {

        private List<String> itemSkus;

        FetchPricesHelper(List itemSkus){
            this.itemSkus = itemSkus;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()) {
                EconomyLog.w(GooglePlayStoreFront.LOG_TAG, "Fetch Prices failed.");
            } else {

                Map<String, String> prices = new HashMap<String, String>();

                // SKUs that the store reply lacks are left out of the map passed to LocalStorage.
                for (String itemSku : this.itemSkus) {
                    // Look for a price in all the product data we got back from the store.
                    SkuDetails skuDetails = inventory.getSkuDetails(itemSku);
                    if (skuDetails != null) {
                        EconomyLog.w(GooglePlayStoreFront.LOG_TAG, "Fetch Sku: " + itemSku + " with Price: " + skuDetails.getPrice());
                        prices.put(itemSku, skuDetails.getPrice());
                    }
                }

                // On failure nothing is written, so previously stored prices stay as they were.
                LocalStorage.getInstance().updatePricesFromPaymentProvider(prices);
            }
        }
    }

    /**
     * function that gets called when there is an update from the payment provider
     */
    class OnIabPurchaseFinishedHelper implements IabHelper.OnIabPurchaseFinishedListener {

        final GooglePlayStoreFront front;
        private String skuId;

        OnIabPurchaseFinishedHelper(String skuId) {
            // The outer instance is kept so the purchase callback can post its follow-up to the
            // main-thread handler.
            this.front = GooglePlayStoreFront.this;
            this.skuId = skuId;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            boolean consume = false;

            RealMoneyPurchase realMoneyPurchase = null;

            // Only a successful result takes the createPurchase path; any other result goes to the
            // switch below.
            if (result.isSuccess()) {
                consume = true;
                realMoneyPurchase = getRealMoneyPurchase(info);
            }

            // With no listener, neither the purchase nor the error is reported, but the follow-up
            // post after this block still runs.
            if (getListener() != null) {

                if (consume) {
                    createPurchase(realMoneyPurchase, info.getDeveloperPayload());
                } else {

                    // On failure the item is only needed for its SKU and for the tracking event,
                    // so a placeholder built from the SKU is enough.
                    Item item = LocalStorage.getInstance().getCatalog().getItemBySku(skuId);
                    if (item == null) {
                        EconomyLog.w(LOG_TAG, "mPurchaseFinaliziedListener: item == null");

                        // This shouldn't happen, but if it does, just create a temp Item.
                        item = new Item(skuId, null, null);
                    }

                    switch (result.getResponse()) {
                        case IabHelper.BILLING_RESPONSE_RESULT_ERROR:

                            // If purchase set a tracking id, its queued event is rewritten as
                            // PAYMENT_INITIATE_FAILED; otherwise a new event with a null id is
                            // queued.
                            if ( mCurrentTrackingId != null) {
                                // Need to update the previous purchase that was not received by getting serer response
                                // otherwise, keep the event ID intact
                                LocalStorage.getInstance().updateEventQueue(result.getMessage(), PurchaseTrackingEvent.PurchaseEventName.PAYMENT_INITIATE_FAILED.toString(), null, mCurrentTrackingId);
                                mCurrentTrackingId = null;
                            } else {
                                EconomyEventManager.getInstance().addToEventQueue(
                                        new PurchaseTrackingEvent(
                                                null,
                                                PurchaseTrackingEvent.PurchaseEventName.PAYMENT_INITIATE_FAILED, null, result.getMessage(), item, 1, null));
                            }
                            getListener().onPurchaseError(item.getSku(),
                                    EconomyErrorCode.ItemPurchaseFailed,
                                    result.getMessage());
                            break;
                        case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:

                            // This works like the error case, but the recorded event name is
                            // PAYMENT_CANCELLED and the listener receives onPurchaseCancel instead
                            // of an error.
                            if ( mCurrentTrackingId != null) {
                                // Need to update the previous purchase that was not received by getting serer response
                                // otherwise, keep the event ID intact
                                LocalStorage.getInstance().updateEventQueue(result.getMessage(), PurchaseTrackingEvent.PurchaseEventName.PAYMENT_CANCELLED.toString(), null, mCurrentTrackingId);
                                mCurrentTrackingId = null;
                            } else {
                                EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(null, PurchaseTrackingEvent.PurchaseEventName.PAYMENT_CANCELLED,
                                        null, "User Cancelled", item, 1, null));
                            }
                            getListener().onPurchaseCancel(item.getSku());
                            break;
                        // Any other response code only reaches the listener: no tracking event is
                        // queued and mCurrentTrackingId is kept.
                        default:
                            getListener().onPurchaseError(item.getSku(),
                                    EconomyErrorCode.ItemPurchaseFailed,
                                    result.getMessage());
                            break;
                    }
                }
            }

            // need to reattempt to get any purchases that may have failed
            front.getHandler().post(new OnIabPurchaseFinishedHelperReattemptPurchasesRunnable(this));
        }

    }

}
