/*
 * Runs the shared real-money purchase flow for store integrations. Subclasses supply closePurchase
 * and the store-specific StoreFront methods; this class records each purchase locally, asks the
 * economy server to create it, checks the signed response and reports the outcome through the
 * listener. A purchase's local TransactionRecord moves from PENDING to PROCESSED when the server
 * accepts it, to FAILED when the server rejects it, to FINISHED in finishPurchase, and to
 * RECONCILED once the server confirms the finish or failure. createPurchase branches on that
 * stored status so a purchase already processed or completed is not sent again. initialize must
 * run first, because every callback goes through the listener it stores.
 */
package com.meldelix.sdk.economy.stores;

import android.app.Activity;
import android.content.Context;

import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.EconomyEventManager;
import com.meldelix.sdk.economy.EconomyListener;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.EconomyTransactionManager;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.localstorage.PlayerData;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.PurchaseTrackingEvent;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.model.TransactionRecord.Status;
import com.meldelix.sdk.economy.remoteservice.RemoteRequestListener;
import com.meldelix.sdk.economy.remoteservice.RemoteService;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;
import com.meldelix.sdk.economy.util.EconomyTrackHelper;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStoreFront implements StoreFront
{
    final static String LOG_TAG = BaseStoreFront.class.getSimpleName();

    /******************************
     * Methods which must be overridden by descendants
     ******************************/

    public abstract void closePurchase(final RealMoneyPurchase purchase);

    /**
     * Set by initialize and cleared by onDestroy; package-private, and every purchase outcome in
     * this class is reported through it.
     */
    EconomyListener mListener;
    private Context mContext;

    /**
     * Starts true and is public, so a subclass or caller can set it; isBillingSupported only reads
     * it back.
     */
    public boolean mIsBillingSupported = true;

    // Transactions whose create request is in flight; their records stay PENDING until it answers.
    private final Set<String> mSendingTransactions = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Both arguments are required and a null for either throws IllegalArgumentException before any
     * field is assigned, so a failed call leaves the previous context and listener in place.
     */
    public void initialize(Context context, EconomyListener listener)
    {

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        // Keeps the application context rather than the caller's, so a store front that outlives
        // an Activity does not hold on to it.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    public void onDestroy()
    {
        mListener = null;
    }

    public EconomyListener getListener()
    {
        return mListener;
    }

    public Context getContext()
    {
        return mContext;
    }

    protected boolean isBillingSupported()
    {
        return mIsBillingSupported;
    }

    @Override
    public void finishPurchase(final RealMoneyPurchase purchase)
    {
        // The status is set to FINISHED before the listener and the server call run. A later
        // createPurchase for the same identifier then takes the completed branch and skips the
        // remote request.
        LocalStorage.getInstance().updateTransactionStatus(purchase.getTransactionIdentifier(), Status.FINISHED);

        EconomyTrackHelper.logRealMoneyPurchaseFinished();
        mListener.onPurchaseFinished(purchase);

        reconcileFinishedPurchase(purchase);
    }

    public void reconcileFinishedPurchase(final RealMoneyPurchase purchase)
    {
        // Sends the same payload that createPurchase posts, built by getTransactionData, but to
        // the finish endpoint.
        final JSONObject finishedData = getTransactionData(purchase);
        final String transactionIdentifier = purchase.getTransactionIdentifier();

        // Looked up once, before the request, so both callbacks report the same catalog item; it
        // is null when the item code is not in the local catalog.
        final Item verificationItem = LocalStorage.getInstance().getCatalog().getItemByCode(purchase.getItemCode());

        RemoteService.getInstance().finishIAPPurchase(finishedData, new RemoteRequestListener(){
            @Override
            public void onError(int i, String message, JSONObject jsonObject)
            {
                // A failed finish only queues a transient-failure event, and the record stays
                // FINISHED.
                EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(purchase.getTrackingId(),
                                                                                            PurchaseTrackingEvent.PurchaseEventName.FINISH_PURCHASE_FAILED_TRANSIENTLY,
                                                                                            null,
                                                                                            message,
                                                                                            verificationItem,
                                                                                            purchase.getQuantity(),
                                                                                            purchase.getTransactionIdentifier()));
            }

            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(purchase.getTrackingId(),
                                                                                            PurchaseTrackingEvent.PurchaseEventName.FINISH_PURCHASE_SUCCEEDED,
                                                                                            null,
                                                                                            (String)null,
                                                                                            verificationItem,
                                                                                            purchase.getQuantity(),
                                                                                            purchase.getTransactionIdentifier()));

                // Only a confirmed finish moves the record to RECONCILED.
                LocalStorage.getInstance().updateTransactionStatus(transactionIdentifier, Status.RECONCILED);
            }
        });
    }

    public void recordFailedPurchase(final RealMoneyPurchase purchase)
    {
        // Only purchases whose xData carries an error_message are reported to the server. Any
        // other purchase is marked RECONCILED at once, with no request.
        if(purchase.getXData() == null || !purchase.getXData().has("error_message")){
            EconomyLog.i(LOG_TAG, "no error messages found in xData: " + purchase.getXData());
            LocalStorage.getInstance().updateTransactionStatus(purchase.getTransactionIdentifier(), Status.RECONCILED);
            return;
        }

        final JSONObject finishedData = getTransactionData(purchase);
        final String transactionIdentifier = purchase.getTransactionIdentifier();

        RemoteService.getInstance().failIAPPurchase(finishedData, new RemoteRequestListener(){

            @Override
            public void onError(int i, String message, JSONObject jsonObject){}

            @Override
            public void onSuccess(JSONObject jsonObject){
                LocalStorage.getInstance().updateTransactionStatus(transactionIdentifier, Status.RECONCILED);
            }

        });
    }

    /**
     * Example: a new identifier gets a PENDING record and is sent. A second call while that
     * request is in flight finds PENDING, but mSendingTransactions already holds the id, so it
     * returns. After a verified response the record is PROCESSED, and a third call re-delivers it
     * to the listener with the stored digest and makes no request.
     */
    @Override
    public void createPurchase(final RealMoneyPurchase purchase, final String purchaseInfoDataId)
    {
        // Populate the purchase data
        Item item = EconomyManager.getSharedManager().getCatalog().getItemBySkuAndVariantCode(purchase.getItemSku(), purchase.getItemVariantCode());

        // When the SKU and variant match no catalog item, the purchase keeps the fields it arrived
        // with.
        if (item != null) {
            purchase.populatePurchaseFromItem(item);
        }

        TransactionRecord record = LocalStorage.getInstance().getTransactionRecord(purchase.getTransactionIdentifier());
        if (record == null) {
            // create a record for the new purchase and remember the transaction id
            record = new TransactionRecord(purchase.getTransactionIdentifier(), purchase.getTimestamp(), Status.PENDING,
                                               purchase, "Purchase", -1, -1, null, null, false, null);
            LocalStorage.getInstance().addTransactionRecord(record);
            // The record is left PENDING and nothing is sent. A later call for the same identifier
            // finds PENDING and goes on to the remote request.
            if (EconomyConfiguration.sharedConfiguration().getGameConfig().duplicateCreateIap()) {
                // With duplicateCreateIap enabled, trigger a purchase warning instead of sending the remote request.
                EconomyTrackHelper.logRealMoneyPurchaseWarning();
                mListener.onPurchaseWarning(purchase.getItemSku());
                return;
            }
        } else if (record.getStatus() == Status.PENDING) {
            // The record has the pending status, proceed as planned with the remote request.
        } else if (record.getStatus() == Status.PROCESSED) {
            // The record has already been processed, trigger a retry handle.
            EconomyLog.w(LOG_TAG, "Transaction (" + record.getTransactionIdentifier() +
                         ") found in processed state (" + record.getStatus() + ").  Retry handle.");
            // The server already accepted this transaction, so the listener gets the economy
            // digest saved from that earlier response instead of a new one.
            EconomyTrackHelper.logRealMoneyPurchaseRetryHandle();
            mListener.handlePurchase(purchase, record.getEconomyDigest());
            LocalStorage.getInstance().deleteItemPurchaseInfo(purchaseInfoDataId);
            closePurchase(purchase);
            return;
        } else if (record.getStatus() == Status.FINISHED || record.getStatus() == Status.FAILED ||
                   record.getStatus() == Status.RECONCILED) {
            // Completed purchases only have their saved purchase info deleted and their store
            // purchase closed; the listener is not called.
            LocalStorage.getInstance().deleteItemPurchaseInfo(purchaseInfoDataId);
            closePurchase(purchase);
            // The record is in a finished state, don't proceed with the remote request.
            EconomyLog.w(LOG_TAG, "Transaction (" + record.getTransactionIdentifier() +
                         ") found in completed state (" + record.getStatus() + ").  Skipping.");
            return;
        } else {
            // The record is in an unrecognized state, just log it.
            EconomyLog.w(LOG_TAG, "Transaction (" + record.getTransactionIdentifier() +
                         ") found in unrecognized state: " + record.getStatus());
        }

        // serialize the purchase data
        JSONObject postedData = getTransactionData(purchase);
        // An unrecognized status falls through the branches above and reaches this point, so it is
        // sent like a pending one.
        final String transactionIdentifier = purchase.getTransactionIdentifier();
        // A PENDING record whose request is still in flight is not sent a second time.
        if (!mSendingTransactions.add(transactionIdentifier)) {
            return;
        }
        // request the economy server create the transaction
        RemoteService.getInstance().createIAPPurchase(postedData, new RemoteRequestListener()
        {
            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                String economyDigest = "";
                try {
                    JSONObject transactionResponse = jsonObject.optJSONObject("transaction");
                    // Nested within the transaction payload is a signature that ties the response to this transaction
                    if (transactionResponse != null) {
                        String verificationTransactionIdentifier = transactionResponse.optString("transaction_identifier");
                        List<AccountAdjustmentRecord> currencies = Item.parseCurrencyAdjustments(transactionResponse.optJSONArray("virtual_currency_adjustments"));
                        List<AccountAdjustmentRecord> goods = Item.parseGoodAdjustments(transactionResponse.optJSONArray("good_adjustments"), transactionResponse.optJSONArray("good_adjustment_expiries"));
                        String verificationSignature = transactionResponse.optString("transaction_verification_signature");

                        // Checks the server's echoed identifier, currency and good adjustments and
                        // signature against the identifier this client sent.
                        boolean transactionSignatureIsValid = EconomyTransactionManager.getInstance()
                            .verifyTransaction(transactionIdentifier,
                                               verificationTransactionIdentifier,
                                               currencies,
                                               goods,
                                               verificationSignature,
                                               true);
                        if (!transactionSignatureIsValid) {
                            EconomyLog.w(LOG_TAG, "Transaction Signature (" + verificationSignature + ") does not match signature");

                            EconomyTrackHelper.logRealMoneyPurchaseWarning();
                            EconomyTrackHelper.logSignatureError("transaction");

                            Item verificationItem = LocalStorage.getInstance().getCatalog().getItemByCode(purchase.getItemCode());
                            EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(purchase.getTrackingId(),
                                                                              PurchaseTrackingEvent.PurchaseEventName.PURCHASE_REJECTED,
                                                                              null,
                                                                              "Transaction Signature could not be verified",
                                                                              verificationItem,
                                                                              purchase.getQuantity(),
                                                                              purchase.getTransactionIdentifier()));

                            // The record stays PENDING and the saved purchase info is kept, so the
                            // same purchase can be sent again later.
                            mSendingTransactions.remove(transactionIdentifier);
                            mListener.onPurchaseWarning(purchase.getItemSku());
                            return;
                        }
                    }


                    PlayerData playerData;
                    // getJSONObject throws JSONException when the player object is missing, which
                    // routes the response to the rejection handling in the catch block.
                    JSONObject playerResponse = jsonObject.getJSONObject("player");

                    playerData = LocalStorage.getInstance().parsePlayerData(playerResponse);
                    // The player snapshot must pass its signature check before anything from it is
                    // applied or stored.
                    boolean playerSignatureIsValid = LocalStorage.getInstance().checkPlayerDataSignatures(playerData);

                    if (!playerSignatureIsValid) {
                        EconomyTrackHelper.logSignatureError("playerData");
                        EconomyTrackHelper.logRealMoneyPurchaseWarning();

                        Item verificationItem = LocalStorage.getInstance().getCatalog().getItemByCode(purchase.getItemCode());
                        EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(purchase.getTrackingId(),
                                                                          PurchaseTrackingEvent.PurchaseEventName.PURCHASE_REJECTED,
                                                                          null,
                                                                          "Player Signature could not be verified",
                                                                          verificationItem,
                                                                          purchase.getQuantity(),
                                                                          purchase.getTransactionIdentifier()));

                        mSendingTransactions.remove(transactionIdentifier);
                        mListener.onPurchaseWarning(purchase.getItemSku());
                        return;
                    }

                    // The server snapshot goes through applyLocalTransactions before
                    // setPlayerData, so what gets saved is the snapshot after that call has run on
                    // it.
                    EconomyTransactionManager.getInstance().applyLocalTransactions(playerData);
                    LocalStorage.getInstance().setPlayerData(playerData, true);
                    // The zid is taken from the response only when none is configured yet; an
                    // existing value is never replaced.
                    if (EconomyConfiguration.sharedConfiguration().getZid() == null) {
                        EconomyConfiguration.sharedConfiguration().setZid(playerData.getZid());
                    }

                    economyDigest = jsonObject.getJSONObject("transaction").getString("economy_digest");
                    // Storing the digest on the record lets a later PROCESSED replay give the
                    // listener the same digest without asking the server.
                    LocalStorage.getInstance().updateTransactionEconomyDigest(purchase.getTransactionIdentifier(), economyDigest);

                } catch (JSONException e) {
                    // Any missing required field ends here. The record stays PENDING, the id is
                    // released and the listener gets a warning, even though player data may
                    // already have been stored.
                    EconomyLog.e(LOG_TAG, "Could not parse real money purchase verification response", e);
                    Item verificationItem = LocalStorage.getInstance().getCatalog().getItemByCode(purchase.getItemCode());
                    EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(purchase.getTrackingId(),
                                                                      PurchaseTrackingEvent.PurchaseEventName.PURCHASE_REJECTED,
                                                                      null,
                                                                      "Transaction Signature could not be verified",
                                                                      verificationItem,
                                                                      purchase.getQuantity(),
                                                                      purchase.getTransactionIdentifier()));

                    EconomyTrackHelper.logRealMoneyPurchaseWarning();
                    mSendingTransactions.remove(transactionIdentifier);
                    mListener.onPurchaseWarning(purchase.getItemSku());
                    return;
                }

                String verificationSku = null;
                String verificationItemCode = null;
                String verificationItemVariantCode = null;
                // The code, SKU and variant stay null when the item code is not in the catalog;
                // the success event is queued either way.
                Item verificationItem = LocalStorage.getInstance().getCatalog().getItemByCode(purchase.getItemCode());
                if (verificationItem != null) {
                    verificationItemCode = verificationItem.getCode();
                    verificationSku = verificationItem.getSku();
                    verificationItemVariantCode = verificationItem.getVariantName();
                }

                EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(purchase.getTrackingId(),
                                                                  PurchaseTrackingEvent.PurchaseEventName.PURCHASE_SUCCEEDED,
                                                                  null,
                                                                  null,
                                                                  verificationItemCode,
                                                                  verificationSku,
                                                                  verificationItemVariantCode,
                                                                  null,
                                                                  null,
                                                                  null,
                                                                  null,
                                                                  purchase.getTransactionIdentifier(),
                                                                  null,
                                                                  1,
                                                                  purchase.getQuantity(),
                                                                  purchase.getItemPrice().getDisplayPrice(),
                                                                  purchase.getItemLocalizedPrice().getDisplayPrice(),
                                                                  purchase.getItemLocalizedPrice().getCurrencyCode(),
                                                                  purchase.getReceiptData()));


                // PROCESSED is stored before the purchase info is deleted, the store purchase is
                // closed and the listener runs. If the process stops partway, a later
                // createPurchase for this id takes the PROCESSED branch instead of sending again.
                LocalStorage.getInstance().updateTransactionStatus(purchase.getTransactionIdentifier(), Status.PROCESSED);
                LocalStorage.getInstance().deleteItemPurchaseInfo(purchaseInfoDataId);
                closePurchase(purchase);
                // trigger the purchase callback
                EconomyTrackHelper.logRealMoneyPurchaseHandle();
                mListener.handlePurchase(purchase,economyDigest);
            }

            @Override
            public void onError(int i, String s, JSONObject jsonObject)
            {
                // Only the server's explicit rejection code is final: the record becomes FAILED,
                // the saved purchase info is deleted and the store purchase is closed.
                if (i == RemoteService.getServerRejectedRequestCode()) {
                    EconomyTrackHelper.logRealMoneyPurchaseReceiptRejected();

                    LocalStorage.getInstance().updateTransactionStatus(purchase.getTransactionIdentifier(), Status.FAILED);
                    LocalStorage.getInstance().deleteItemPurchaseInfo(purchaseInfoDataId);
                    closePurchase(purchase);

                    mListener.onPurchaseError(purchase.getItemSku(),
                                              EconomyErrorCode.ServerRejectedRequest, s);


                    Item verificationItem = LocalStorage.getInstance().getCatalog().getItemByCode(purchase.getItemCode());
                    EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(purchase.getTrackingId(),
                                                                      PurchaseTrackingEvent.PurchaseEventName.PURCHASE_REJECTED,
                                                                      null,
                                                                      "Server rejected the purchase",
                                                                      verificationItem,
                                                                      purchase.getQuantity(),
                                                                      purchase.getTransactionIdentifier()));
                } else {
                    // Any other error is treated as transient. The record stays PENDING, the
                    // purchase info is kept and the store purchase stays open, so it can be
                    // retried.
                    EconomyTrackHelper.logRealMoneyPurchaseWarning();

                    Item verificationItem = LocalStorage.getInstance().getCatalog().getItemByCode(purchase.getItemCode());
                    EconomyEventManager.getInstance().addToEventQueue(new PurchaseTrackingEvent(purchase.getTrackingId(),
                                                                      PurchaseTrackingEvent.PurchaseEventName.HANDLE_PURCHASE_TIMED_OUT_TRANSIENTLY,
                                                                      null,
                                                                      (String) null,
                                                                      verificationItem,
                                                                      purchase.getQuantity(),
                                                                      purchase.getTransactionIdentifier()));

                    mListener.onPurchaseWarning(purchase.getItemSku());
                }
                // Runs after either branch, so a new createPurchase call for this identifier is no
                // longer blocked by an in-flight request.
                mSendingTransactions.remove(transactionIdentifier);
            }
        });
    }

    /**
     * Static and shared by the create, finish and fail requests. With org.json, putting a null
     * value removes the key, so absent fields such as a null receipt user are left out of the
     * payload.
     */
    public static JSONObject getTransactionData(final RealMoneyPurchase purchase)
    {
        // serialize the purchase data
        JSONObject postedData = new JSONObject();

        try {
            postedData.put("processor_sku", purchase.getItemSku());
            postedData.put("variant_code", purchase.getItemVariantCode());
            postedData.put("item_code", purchase.getItemCode());
            // Both price blocks are skipped when the purchase has no item price, so the payload
            // then has no price fields at all.
            if (purchase.getItemPrice() != null) {
                postedData.put("unit_price_currency_code", purchase.getItemPrice().getCurrencyCode());
                postedData.put("unit_price_amount", purchase.getItemLocalizedPrice().getPriceAsDouble());
            }

            if (purchase.getItemPrice() != null) {
                postedData.put("localized_unit_price_currency_code", purchase.getItemPrice().getCurrencyCode());
                postedData.put("localized_unit_price_amount",
                               purchase.getItemLocalizedPrice().getPriceAsDouble());
            }

            postedData.put("quantity", purchase.getQuantity());
            postedData.put("occurred_at", purchase.getTimestamp());
            postedData.put("receipt_data", purchase.getReceiptData());
            postedData.put("receipt_signature", purchase.getReceiptSignature());
            postedData.put("transaction_identifier", purchase.getTransactionIdentifier());
            postedData.put("receipt_user", purchase.getReceiptUser());
            postedData.put("x_data", purchase.getXData());
            postedData.put("tracking_id", purchase.getTrackingId());

            // The error message is sent twice: inside x_data and as the single element of an
            // errors array.
            if(purchase.getXData() != null && purchase.getXData().has("error_message")){
                JSONArray errorMessages = new JSONArray();
                errorMessages.put(purchase.getXData().get("error_message"));
                postedData.put("errors", errorMessages);
            }
        }catch (JSONException e){
            EconomyLog.e(LOG_TAG, "Unable to serialize transaction create request for " + purchase.getItemSku(), e);
            // The JSONException is wrapped in an unchecked exception, so it reaches the callers of
            // getTransactionData, none of which catch it.
            throw new IllegalStateException("Could not create JSON object", e);
        }

        return postedData;
    }

    /**
     * Stores a FAILED record for a purchase that never reached the create step, with the error
     * message in its xData; nothing is sent here. A missing transaction id is replaced by a random
     * UUID, so every call adds a record.
     */
    public void createFailedPurchase(String transactionId, String sku, Item verificationItem, String errorMessage, String trackingId) {

        Map<String,String> errorMessageMap = new HashMap<String,String>();
        errorMessageMap.put("error_message", errorMessage);

        JSONObject xData = new JSONObject(errorMessageMap);
        RealMoneyPurchase purchase = new RealMoneyPurchase(sku, null, 1, new Date(), null, null,null, transactionId != null ? transactionId : UUID.randomUUID().toString(), null, xData, trackingId);

        // The purchase is filled from the catalog item only when one is given; otherwise it
        // carries just the SKU and the identifiers.
        if (verificationItem != null) {
            purchase.populatePurchaseFromItem(verificationItem);
        }

        TransactionRecord record = new TransactionRecord(purchase.getTransactionIdentifier(), purchase.getTimestamp(), Status.FAILED,
                            purchase, "Purchase", -1, -1, null, null, false, null);
        LocalStorage.getInstance().addTransactionRecord(record);
    }
}
