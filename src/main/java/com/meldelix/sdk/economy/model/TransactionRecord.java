/*
 * Records one economy transaction: its identifier, date, status, optional purchase, reason,
 * checkpoint and track numbers, receiver ids, transfer flag, digest and the account adjustments it
 * applies. addAdjustment folds a new currency adjustment, or a good adjustment with zero duration,
 * into an existing entry of the same code instead of listing it twice. toJsonObject and
 * fromJsonString write and rebuild a record as flat JSON, with the purchase embedded as a nested
 * JSON string. Equality and hashing depend only on the transaction identifier.
 */
package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.Economy;
import com.meldelix.sdk.economy.model.json.JsonSerializable;
import com.meldelix.sdk.economy.model.json.JsonSerializingConstants;
import com.meldelix.sdk.economy.model.json.JsonSerializingHelper;
import com.meldelix.sdk.economy.util.DateUtils;
import com.meldelix.sdk.economy.util.EqualsUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/// Object that contains information about pending expenditures and incurrences.
public class TransactionRecord implements JsonSerializable, JsonSerializingConstants
{
    /// An enum for the status of a TransactionRecord.
    public enum Status
    {
        PENDING,

        PROCESSED,

        FINISHED,

        FAILED,

        INCURRED,

        RECONCILED;
    }

    private final String mTransactionIdentifier;
    private final Date mDate;
    private Status mStatus;
    private Purchase mPurchase;
    private final String mReason;
    /**
     * A negative value means unset: it is not serialized, and fromJsonString restores an absent
     * value as -1.
     */
    private int mCheckpoint;
    private int mTrack;
    /**
     * The reference is final but the contents are mutable. getAdjustmentRecords hands out this
     * same list, so changes made through it alter the record.
     */
    private final List<AccountAdjustmentRecord> mAdjustmentRecords;

    protected Economy.Snid mReceiverSnid;
    protected String mReceiverZid;
    protected boolean mTransfer;
    private String mEconomyDigest;

    { //instance block
        mAdjustmentRecords = new ArrayList<AccountAdjustmentRecord>();
    }

    public TransactionRecord(String transactionIdentifier,
            Date date,
            Status status,
            Purchase purchase,
            String reason,
            int checkpoint,
            int track,
            Economy.Snid receiverSnid,
            String receiverZid,
            boolean transfer,
            String economyDigest) {
        super();
        mTransactionIdentifier = transactionIdentifier;
        mDate = date;
        mStatus = status;
        mPurchase = purchase;
        mReason = reason;
        mCheckpoint = checkpoint;
        mTrack = track;
        mReceiverSnid = receiverSnid;
        mReceiverZid = receiverZid;
        mTransfer = transfer;
        mEconomyDigest = economyDigest;
    }

    /// ******* JSON Serialization ********

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("class", this.getClass().getName());
        jo.put("transactionIdentifier", mTransactionIdentifier);
        jo.put("date", DateUtils.dateToISO8601(mDate));
        jo.put("status", mStatus.name());
        jo.put("adjustments", JsonSerializingHelper.jsonArrayFromObjects(mAdjustmentRecords));
        // The purchase is stored as a string holding its own JSON, which fromJsonString parses
        // back with Purchase.fromJsonString.
        jo.put("purchase", mPurchase.toJsonString());
        jo.put("reason", mReason);
        // Example: a checkpoint of -1 is omitted and optInt restores -1. Any other negative value,
        // such as -3, also comes back as -1.
        if (mCheckpoint >= 0) {
            jo.put("checkpoint", mCheckpoint);
        }
        if (mTrack >= 0) {
            jo.put("track", mTrack);
        }
        // The snid's string form is parsed as an integer, so it must be numeric or Integer.valueOf
        // throws NumberFormatException. A null snid or zid removes its key, because org.json drops
        // keys put with null.
        jo.put("receiverSnid", (mReceiverSnid != null ? Integer.valueOf(mReceiverSnid.toString()) : null));
        jo.put("receiverZid", mReceiverZid);
        jo.put("transferTransaction", mTransfer);
        jo.put("economyDigest", mEconomyDigest);
        return jo;
    }

    @Override
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }

    public static TransactionRecord fromJsonString(String input) throws JSONException {
        JSONObject jo = new JSONObject(input);

        // transactionIdentifier, date, status, adjustments, purchase, reason and
        // transferTransaction are read with get methods and throw JSONException when absent.
        // Status.valueOf also rejects an unknown status name.
        String transactionId = jo.getString("transactionIdentifier");
        Date date = DateUtils.dateFromISO8601(jo.getString("date"));
        Status status = Status.valueOf(jo.getString("status"));
        List<AccountAdjustmentRecord> adjustments = JsonSerializingHelper.objectsFromJsonArray(jo.getJSONArray("adjustments"));
        Purchase purchase = Purchase.fromJsonString(jo.getString("purchase"));
        String reason = jo.getString("reason");
        int checkpoint = jo.optInt("checkpoint", -1);
        int track = jo.optInt("track", -1);
        // A missing receiverSnid reads as 0 and becomes a null snid. A missing receiverZid reads
        // as an empty string and becomes null, so an empty zid or a snid of 0 comes back as null
        // after a round trip.
        int receiverSnidInt = jo.optInt("receiverSnid", 0);
        String receiverZid = jo.optString("receiverZid");
        boolean isTransfer = jo.getBoolean("transferTransaction");
        String economyDigest = jo.optString("economyDigest", null);
        TransactionRecord record = new TransactionRecord(transactionId, date, status, purchase, reason, checkpoint, track,
                (receiverSnidInt == 0) ? null : Economy.createSnid("" + receiverSnidInt),
                "".equals(receiverZid) ? null : receiverZid, isTransfer, economyDigest);
        // Saved adjustments are appended directly, bypassing addAdjustment, so the list is
        // restored as written without merging.
        record.mAdjustmentRecords.addAll(adjustments);
        return record;
    }

    /// ******* Encapsulation Helper *******

    public void addAdjustment(AccountAdjustmentRecord adjustment)
    {
        // combine currencies
        if (adjustment.isCurrencyAdjustment()) {
            // Only the first matching currency entry is merged into, and the method returns at
            // once. Example: adding a currency adjustment for code X when one for X exists leaves
            // a single entry, updated by combineWithAdjustment.
            for (AccountAdjustmentRecord existing : mAdjustmentRecords) {
                if (existing.isCurrencyAdjustment() && existing.getCode().equals(adjustment.getCode())) {
                    existing.combineWithAdjustment(adjustment);
                    return;
                }
            }
        }

        // combine goods
        if (adjustment.isGoodAdjustment() && adjustment.getDuration() == 0) {
            // Goods merge only when both the new and the existing adjustment have duration 0. A
            // good with any other duration gets its own entry.
            for (AccountAdjustmentRecord existing : mAdjustmentRecords) {
                if (existing.isGoodAdjustment() && existing.getCode().equals(adjustment.getCode()) && existing.getDuration() == 0) {
                    existing.combineWithAdjustment(adjustment);
                    return;
                }
            }
        }

        // Reached when no entry matched, or when the adjustment is neither kind merged above.
        mAdjustmentRecords.add(adjustment);
    }

    public String getTransactionIdentifier() {
        return mTransactionIdentifier;
    }

    public Date getDate() {
        return mDate;
    }

    public String getDateAsString() {
        return DateUtils.dateToISO8601(mDate);
    }

    public Economy.Snid getReceiverSnid() {
        return mReceiverSnid;
    }

    public String getReceiverZid() {
        return mReceiverZid;
    }

    public Status getStatus() {
        return mStatus;
    }

    public boolean isTransfer() {
        return mTransfer;
    }

    public void setAdjustments(List<AccountAdjustmentRecord> adjustments) {
        // Clears before copying, so passing the list returned by getAdjustmentRecords leaves the
        // record with no adjustments. The argument must not be null.
        mAdjustmentRecords.clear();
        mAdjustmentRecords.addAll(adjustments);
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public void setTrack(int track) {
        mTrack = track;
    }

    public void setCheckpoint(int checkpoint) {
        mCheckpoint = checkpoint;
    }

    public List<AccountAdjustmentRecord> getAdjustmentRecords() {
        return mAdjustmentRecords;
    }

    public Purchase getPurchase() {
        return mPurchase;
    }

    public void setPurchase(Purchase mPurchase) { this.mPurchase = mPurchase; }

    public String getReason() {
        return mReason;
    }

    public boolean isPurchase() {
        return (mPurchase != null);
    }

    public boolean isGift() {
        // A gift needs a purchase and both receiver ids; a record with receivers but no purchase
        // is not a gift.
        return isPurchase() && (mReceiverSnid != null && mReceiverZid != null);
    }

    public boolean isVirtualPurchase() {
        return !isPurchase() ? false : (mPurchase instanceof VirtualPurchase);
    }

    public boolean isRealPurchase() {
        return !isPurchase() ? false : (mPurchase instanceof RealMoneyPurchase);
    }

    public int getCheckpoint() {
        return mCheckpoint;
    }

    public int getTrack() {
        return mTrack;
    }

    public String getEconomyDigest() {
        return mEconomyDigest;
    }

    public void setEconomyDigest(String economyDigest) {
        mEconomyDigest = economyDigest;
    }

    public boolean isMigration() {
        // mReason must be non-null here, since equals is called on it.
        return mReason.equals("__migration");
    }

    public boolean isSync() {
        return mReason.equals("__sync");
    }

    /// ******* Object Override Implementations *******

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else if (!(obj instanceof TransactionRecord)) {
            result = false;
        } else {
            TransactionRecord rec = (TransactionRecord)obj;
            // Two records are equal whenever their transaction identifiers match, even if status,
            // adjustments or purchase differ. hashCode uses the same identifier, so the two stay
            // consistent.
            result = EqualsUtils.areEqual(mTransactionIdentifier, rec.mTransactionIdentifier);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return HashCodeUtils.hash(23, mTransactionIdentifier);
    }
}
