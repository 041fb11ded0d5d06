/*
 * Turns startup, fetch, purchase and error events into counter records and sends them through
 * EconomyTrack. Each public method fixes a counter name, a kingdom, a phylum and an optional
 * class, and passes them with value 1 to the private logCount. logCount reads the shared
 * configuration (test environment, token, game id, sku id, snid) and builds a map of strings in
 * which the game and sku ids fill the first free taxonomy levels. It then hands the map as JSON to
 * EconomyTrack.logCount, which adds zid and counter and sends only when a session exists.
 */
package com.meldelix.sdk.economy.util;

import android.content.Context;

import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.EconomyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EconomyTrackHelper {
    private static final String LOG_TAG = "EconomyTrackHelper";
    /**
     * Counter for normal lifecycle events; these calls always pass a non-null phylum, so the game
     * and sku ids land at class or lower.
     */
    private static final String ECONOMY_EVENTS = "economyEvent";
    /**
     * Counter for error conditions; most of these calls pass a null phylum, so the kingdom carries
     * the error name and the ids take phylum and class.
     */
    private static final String ECONOMY_EXCEPTIONS = "economyExceptions";
    private static final String KINGDOM = "kingdom";
    private static final String PHYLUM = "phylum";
    private static final String CLASS = "class";
    private static final String FAMILY = "family";
    private static final String GENUS = "genus";
    private static final String VALUE = "value";
    private static final String COUNTER = "counter";
    private static final String CLIENT_TIMESTAMP = "clientDeviceTs";
    private static final String OVERRIDE_SNID = "overrideSnid";
    private static final String SAMPLE_RATE = "sampleRate";
    private static final String CLIENT_ID = "clientId";

    /**
     * Values are rendered by logVirtualTransactionInitiated as capitalized names in the class
     * slot.
     */
    public enum VirtualTransactionType {
        PURCHASE,
        GIFT,
        SPEND,
        REWARD,
        GENERAL,
        EXCHANGE
    }

    public static void initialize(Context context) {

    }

    /**
     * Sends with sample rate 1, which String.valueOf writes as "1.0".
     */
    private static void logCount(String counter, String kingdom, String phylum, String clazz, int value) {
        logCount(counter, kingdom, phylum, clazz, value, 1);
    }

    private static void logCount(String counter, String kingdom, String phylum, String clazz, int value, double rate) {
        // Nothing is built or sent unless the test environment is NONE or SMOKE.
        if (EconomyConfiguration.sharedConfiguration().getTestEnvironment() != EconomyManager.TestEnvironment.NONE
                && EconomyConfiguration.sharedConfiguration().getTestEnvironment() != EconomyManager.TestEnvironment.SMOKE) {
            EconomyLog.i(LOG_TAG, "Track not enabled for Staging DAPI or Development");
            return;
        }
        // A missing token stops the call before any map is built.
        String token = EconomyConfiguration.sharedConfiguration().getToken();
        if (token == null) {
            EconomyLog.i(LOG_TAG, "Track call cannot be made without token");
            return;
        }
        int gameId = EconomyConfiguration.sharedConfiguration().getGameId();
        int skuId = EconomyConfiguration.sharedConfiguration().getGameSkuId();
        Economy.Snid snid = EconomyConfiguration.sharedConfiguration().getSnid();
        // Every value is stored as a String, so the resulting JSON fields are all strings,
        // including value and sampleRate.
        Map<String, String> trackDataMap = new HashMap<String, String>();
        trackDataMap.put(VALUE, String.valueOf(value));
        trackDataMap.put(SAMPLE_RATE, String.valueOf(rate));
        trackDataMap.put(KINGDOM, kingdom);
        // The two ids shift into the first free levels. For example, logSyncTimeout (phylum null)
        // gives phylum=gameId and class=skuId. logStartupInitiated (class null) gives phylum
        // "initiated", class=gameId and family=skuId. logStartupFailure("timeout") gives class
        // "timeout", family=gameId and genus=skuId. A null reason therefore drops into the shorter
        // layout.
        if (phylum == null) {
            trackDataMap.put(PHYLUM, String.valueOf(gameId));
            trackDataMap.put(CLASS, String.valueOf(skuId));
        } else if (clazz == null) {
            trackDataMap.put(PHYLUM, phylum);
            trackDataMap.put(CLASS, String.valueOf(gameId));
            trackDataMap.put(FAMILY, String.valueOf(skuId));
        } else {
            trackDataMap.put(PHYLUM, phylum);
            trackDataMap.put(CLASS, clazz);
            trackDataMap.put(FAMILY, String.valueOf(gameId));
            trackDataMap.put(GENUS, String.valueOf(skuId));
        }
        trackDataMap.put(COUNTER, counter);
        // Device wall-clock time in milliseconds, taken when the record is built rather than when
        // it is sent.
        trackDataMap.put(CLIENT_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        // When the configuration has no snid, the string "22" is written instead.
        trackDataMap.put(OVERRIDE_SNID, snid == null ? String.valueOf(22) : snid.toString());
        trackDataMap.put(CLIENT_ID, String.valueOf(3));
        // The whole map is logged at debug level before the send-or-block decision.
        EconomyLog.d("TrackHelper Dictionary: ", trackDataMap.toString());
        //block track call for gwf omgpop and snid = null
        if (EconomyConfiguration.sharedConfiguration().getSnid() == Economy.Snid.GWF
                || EconomyConfiguration.sharedConfiguration().getSnid() == Economy.Snid.OMGPOP
                || EconomyConfiguration.sharedConfiguration().getSnid() == null) {
            EconomyLog.i(LOG_TAG, "Track call cannot be for gwf or omgpop session");
        } else {
            // EconomyTrack.logCount puts zid and counter into this object; counter is overwritten
            // with the same value.
            EconomyTrack.logCount(counter, new JSONObject(trackDataMap));
        }
    }

    /**
     * The startup, fetch, virtual-transaction and reattempt events pass a sample rate of 0.01,
     * sent as "0.01".
     */
    public static void logStartupInitiated() {
        logCount(ECONOMY_EVENTS, "startup", "initiated", null, 1, 0.01);
    }

    public static void logStartupNewUser() {
        logCount(ECONOMY_EVENTS, "startup", "newUser", null, 1, 0.01);
    }

    public static void logStartupExistingUser() {
        logCount(ECONOMY_EVENTS, "startup", "existingUser", null, 1, 0.01);
    }

    public static void logStartupDifferentUser() {
        logCount(ECONOMY_EVENTS, "startup", "differentUser", null, 1, 0.01);
    }

    public static void logStartupSuccess() {
        logCount(ECONOMY_EVENTS, "startup", "success", null, 1, 0.01);
    }

    /**
     * The reason goes into the class slot; with a non-null reason the ids move down to family and
     * genus.
     */
    public static void logStartupFailure(String reason) {
        logCount(ECONOMY_EVENTS, "startup", "failure", reason, 1, 0.01);
    }

    public static void logCatalogFetchInitiated() {
        logCount(ECONOMY_EVENTS, "fetchCatalog", "initiated", null, 1, 0.01);
    }

    public static void logCatalogFetchSuccess() {
        logCount(ECONOMY_EVENTS, "fetchCatalog", "success", null, 1, 0.01);
    }

    public static void logCatalogFetchFailure(String reason) {
        logCount(ECONOMY_EVENTS, "fetchCatalog", "failure", reason, 1, 0.01);
    }

    public static void LogStartupDataFetchInitiated() {
        logCount(ECONOMY_EVENTS, "fetchStartupData", "initiated", null, 1, 0.01);
    }

    public static void LogStartupDataFetchSuccess() {
        logCount(ECONOMY_EVENTS, "fetchStartupData", "success", null, 1, 0.01);
    }

    public static void LogStartupDataFetchFailure(String reason) {
        logCount(ECONOMY_EVENTS, "fetchStartupData", "failure", reason, 1, 0.01);
    }

    public static void logCurrenciesAndGoodsFetchInitiated() {
        logCount(ECONOMY_EVENTS, "fetchCurrenciesAndGoods", "initiated", null, 1, 0.01);
    }

    public static void logCurrenciesAndGoodsFetchSuccess() {
        logCount(ECONOMY_EVENTS, "fetchCurrenciesAndGoods", "success", null, 1, 0.01);
    }

    public static void logCurrenciesAndGoodsFetchFailure(String reason) {
        logCount(ECONOMY_EVENTS, "fetchCurrenciesAndGoods", "failure", reason, 1, 0.01);
    }

    public static void logPlayerDetailsFetchInitiated() {
        logCount(ECONOMY_EVENTS, "fetchPlayerDetails", "initiated", null, 1 , 0.01);
    }

    public static void logPlayerDetailsFetchSuccess() {
        logCount(ECONOMY_EVENTS, "fetchPlayerDetails", "success", null, 1, 0.01);
    }

    public static void logPlayerDetailsFetchFailure(String reason) {
        logCount(ECONOMY_EVENTS, "fetchPlayerDetails", "failure", reason, 1, 0.01);
    }

    /**
     * The screen, restore and real-money events use the overload that defaults the rate to 1.
     */
    public static void LogScreenSuccess() {
        logCount(ECONOMY_EVENTS, "screen", "success", null, 1);
    }

    public static void LogScreenInitiated() {
        logCount(ECONOMY_EVENTS, "screen", "initiated", null, 1);
    }

    public static void LogScreenFailure(String reason) {
        logCount(ECONOMY_EVENTS, "screen", "failure", reason, 1);
    }

    public static void logPurchaseRestoreInitiated() {
        logCount(ECONOMY_EVENTS, "restorePurchases", "initiated", null, 1);
    }

    public static void logPurchaseRestoreCompleted() {
        logCount(ECONOMY_EVENTS, "restorePurchases", "completed", null, 1);
    }

    public static void logPurchaseRestoreFailure(String reason) {
        logCount(ECONOMY_EVENTS, "restorePurchases", "failure", reason, 1);
    }

    public static void logRealMoneyPurchaseInitiated() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "initiated", null, 1);
    }

    public static void LogRealMoneyPurchaseCallPaymentProcessor() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "callPaymentProcessor", null, 1);
    }

    public static void logRealMoneyPurchaseFinished() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "finished", null, 1);
    }

    public static void logRealMoneyPurchaseHandle() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "handle", null, 1);
    }

    public static void logRealMoneyPurchaseRetryHandle() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "retryHandle", null, 1);
    }

    public static void logRealMoneyPurchaseWarning() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "warning", null, 1);
    }

    public static void logRealMoneyPurchaseSuccess() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "success", null, 1);
    }

    public static void LogRealMoneyPurchaseSuccessPendingGrant() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "successPendingGrant", null, 1);
    }

    public static void logRealMoneyPurchaseCancelled() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "cancelled", null, 1);
    }

    public static void logRealMoneyPurchaseScreenRejected() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "screenRejected", null, 1);
    }

    public static void logRealMoneyPurchaseReceiptRejected() {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "receiptRejected", null, 1);
    }

    public static void logRealMoneyPurchaseFailure(String reason) {
        logCount(ECONOMY_EVENTS, "realMoneyPurchase", "failure", reason, 1);
    }

    /**
     * The name defaults to "General". A null transactionType makes the switch throw a
     * NullPointerException before anything is logged.
     */
    public static void logVirtualTransactionInitiated(VirtualTransactionType transactionType) {
        String name = "General";
        switch (transactionType) {
            case PURCHASE: {
                name = "Purchase";
                break;
            }
            case GIFT: {
                name = "Gift";
                break;
            }
            case SPEND: {
                name = "Spend";
                break;
            }
            case REWARD: {
                name = "Reward";
                break;
            }
            case GENERAL: {
                name = "General";
                break;
            }
            case EXCHANGE: {
                name = "Exchange";
                break;
            }
        }
        // The mapped name fills the class slot, so the game and sku ids go to family and genus.
        logCount(ECONOMY_EVENTS, "virtualTransaction", "initiated", name, 1, 0.01);
    }

    public static void logVirtualTransactionWarning() {
        logCount(ECONOMY_EVENTS, "virtualTransaction", "warning", null, 1, 0.01);
    }

    public static void logVirtualTransactionSuccess() {
        logCount(ECONOMY_EVENTS, "virtualTransaction", "success", null, 1, 0.01);
    }

    public static void logVirtualTransactionRejected() {
        logCount(ECONOMY_EVENTS, "virtualTransaction", "rejected", null, 1, 0.01);
    }

    public static void logVirtualTransactionInsufficientFunds() {
        // These two share the phylum "failure" and differ only by a fixed reason in the class
        // slot.
        logCount(ECONOMY_EVENTS, "virtualTransaction", "failure", "insufficientFunds", 1, 0.01);
    }

    public static void logVirtualTransactionTooLarge() {
        logCount(ECONOMY_EVENTS, "virtualTransaction", "failure", "tooLarge", 1, 0.01);
    }

    public static void logReattemptPurchasesFailure(String reason) {
        logCount(ECONOMY_EVENTS, "reattemptPurchases", "failure", reason, 1, 0.01);
    }

    /**
     * A null phylum selects the layout where the game id is the phylum and the sku id is the
     * class.
     */
    public static void logSyncTimeout() {
        logCount(ECONOMY_EXCEPTIONS, "syncTimeout", null, null, 1);
    }

    public static void logAfterVirtualTransactionAdjustmentNeeded() {
        logCount(ECONOMY_EXCEPTIONS, "virtualTransactionAdjustment", null, null, 1);
    }

    public static void logOutOfSyncError() {
        logCount(ECONOMY_EXCEPTIONS, "outOfSyncError", null, null, 1);
    }

    public static void logManagerNotStarted() {
        logCount(ECONOMY_EXCEPTIONS, "managerNotStarted", null, null, 1);
    }

    public static void logClearData() {
        logCount(ECONOMY_EXCEPTIONS, "clearData", null, null, 1);
    }

    public static void logDatabaseInitializationError() {
        logCount(ECONOMY_EXCEPTIONS, "databaseInitializationError", null, null, 1);
    }

    /**
     * The response text goes into the phylum slot, so the game id becomes the class and the sku id
     * the family; a null response falls back to the layout with a null phylum.
     */
    public static void logParseError(String response) {
        logCount(ECONOMY_EXCEPTIONS, "parseError", response, null, 1);
    }

    public static void logSignatureError(String response) {
        logCount(ECONOMY_EXCEPTIONS, "signatureError", response, null, 1);
    }

}
