/*
 * Wraps a game configuration JSON object together with its signature string and reads typed
 * settings from it, falling back to a default when a key is missing. Boolean settings are read as
 * strings and are true only for the exact text "true". Integer and long settings go through the
 * private optInt and optLong helpers, which fall back to the default when the value cannot be
 * parsed. The object is built once and only read afterwards, so every getter reads the same raw
 * JSON it was given.
 */
package com.meldelix.sdk.economy.localstorage;

import com.meldelix.sdk.economy.util.EconomyLog;

import org.json.JSONObject;

/**
 * GameConfigData
 *
 * Handles the game config related data.
 *
 */
public class GameConfigData {

    private final static String LOG_TAG = GameConfigData.class.getSimpleName();
    private String mGameConfigSignature;
    private JSONObject mRawData;

    public GameConfigData(JSONObject rawData, String gameConfigSignature) {
        mGameConfigSignature = gameConfigSignature;
        mRawData = rawData;
    }

    public JSONObject getRawData() {
        return mRawData;
    }

    public String getGameConfigSignature() {
        return mGameConfigSignature;
    }

    /**
     * optString turns a JSON boolean true into the string "true", so both true and "true" enable
     * the flag, while "TRUE", "1" or a missing key give false. The other boolean flags below
     * follow the same rule.
     */
    public boolean getSuppressVirtualTransactions() {
        String val = mRawData.optString("suppress_virtual_transactions", "false");
        return (val.equals("true") ? true : false);
    }

    public boolean getSkipChecksums() {
        String val = mRawData.optString("skip_checksums", "false");
        return (val.equals("true") ? true : false);
    }

    public boolean allowNegativeBalances() {
        String val = mRawData.optString("allow_negative_balances", "false");
        return (val.equals("true") ? true : false);
    }

    public boolean allowNegativeGoods() {
        String val = mRawData.optString("allow_negative_goods", "false");
        return (val.equals("true") ? true : false);
    }

    public boolean batchVirtualTransactions() {
        String val = mRawData.optString("batch_virtual_transactions", "false");
        return (val.equals("true") ? true : false);
    }

    public int getVirtualTransactionsMaxBatchSize() {
        // Defaults to 20 when the key is missing, empty or not an integer. For example, "abc" logs
        // a parse error and returns 20.
        return optInt("virtual_transactions_max_batch_size", 20);
    }

    public long getTransactionSenderInterval() {
        // Defaults to 60 * 1000 = 60000, which is 60 seconds in milliseconds.
        return optLong("transaction_sender_interval", 60 * 1000);
    }

    /**
     * Virtual Transactions Flush Queue Trigger controls the amount of virtual transactions that
     * must be queued up before sending triggers automatically.
     * @return Integer value of number of virtual transactions to queue before triggering a flush.
     */
    public int getVirtualTransactionsQueueSendTrigger() {
        // Defaults to 5 queued transactions.
        return optInt("virtual_transactions_queue_send_trigger", 5);
    }

    public boolean duplicateCreateIap() {
        String val = mRawData.optString("duplicate_create_iap", "false");
        return (val.equals("true") ? true : false);
    }

    public boolean duplicateHandleIap() {
        String val = mRawData.optString("duplicate_handle_iap", "false");
        return (val.equals("true") ? true : false);
    }

    /**
     * Controls the event tracking send interval, 60 seconds by default.
     * @return Integer value in milliseconds for event sender background thread
     */
    public int eventSenderInterval() {
        // Unlike the other numeric settings, this reads through JSONObject.optInt directly, so it
        // falls back to 60000 without logging when the value cannot be converted.
        return mRawData.optInt("event_send_interval", 60 * 1000);
    }

    private int optInt(String property, int defaultVal) {
        int result = defaultVal;
        // optString returns an empty string for a missing key, which the length check below turns
        // into the default. A JSON number is read through its string form, so 30 parses to 30, but
        // 30.5 fails parsing and keeps the default.
        String str = mRawData.optString(property);
        if (str != null && str.length() != 0) {
            try {
                result = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                EconomyLog.e(LOG_TAG, "parse int failed");
            }
        }
        return result;
    }

    private long optLong(String property, long defaultVal) {
        long result = defaultVal;
        // Works like optInt but parses to a long, which allows values above the int range, for
        // example millisecond intervals.
        String str = mRawData.optString(property);
        if (str != null && str.length() != 0) {
            try {
                result = Long.parseLong(str);
            } catch (NumberFormatException e) {
                EconomyLog.e(LOG_TAG, "parse long failed");
            }
        }
        return result;
    }
}
