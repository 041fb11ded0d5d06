/*
 * Builds one virtual economy transaction and carries it into local storage and the transaction
 * manager. A caller first begins a record, either directly or through the prepare, create and gift
 * helpers. It then adds grant, reduce and remove adjustments and ends with commitTransaction or
 * incurTransaction. Finishing checks the balance and discards the transaction if it fails.
 * Otherwise it stamps the status and digest, applies the adjustments to storage and the cache,
 * stores the record, and either marks it incurred or queues it for sending. The static start
 * status is shared by all instances.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.localstorage.InMemoryCache;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Price;
import com.meldelix.sdk.economy.model.Purchase;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.model.VirtualPurchase;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.Date;
import java.util.List;

/**
 * A virtual transaction being built: adjustments are collected on its record, then the commit (or
 * incur) checks the balance, applies the record to local storage and hands it to the transaction
 * manager, which sends it to the server.
 */
public class EconomyTransaction {

    private static final String LOG_TAG = EconomyTransaction.class.getSimpleName();

    /**
     * PENDING while startup runs without checkpoints; INCURRED with checkpoints, so records wait
     * for commitIncurredTransactions.
     */
    private static volatile TransactionRecord.Status sInitialStatus = TransactionRecord.Status.PENDING;

    /**
     * Set at construction. It links the record, its purchase, and the manager's discard, incur and
     * commit notices to this transaction.
     */
    private final String mTransactionIdentifier;
    /**
     * Null until beginTransaction runs and null again after recycle. The adjustment methods and
     * finish all need it set.
     */
    private TransactionRecord mRecord;
    /**
     * In applyLocally, decides between copying the cache from storage and applying each adjustment
     * as a change.
     */
    private boolean mSet;

    EconomyTransaction(String transactionIdentifier) {
        mTransactionIdentifier = transactionIdentifier;
    }

    /**
     * Written by the startup listener. The field is volatile, so transactions begun afterwards on
     * other threads see the new value.
     */
    static void setInitialStatus(TransactionRecord.Status status) {
        sInitialStatus = status;
    }

    public String getTransactionIdentifier() {
        return mTransactionIdentifier;
    }

    TransactionRecord getTransactionRecord() {
        return mRecord;
    }

    /**
     * After this the adjustment methods have no record until beginTransaction runs again.
     */
    void recycle() {
        mRecord = null;
    }

    /**
     * Starts an empty record. A set transaction (migration or sync) holds absolute balances and
     * quantities instead of changes; a transfer moves its adjustments to the receiver.
     */
    void beginTransaction(Purchase purchase, String reason, int checkpoint, int track,
                          Economy.Snid receiverSnid, String receiverZid, boolean transfer, boolean set) {
        if (purchase != null) {
            // The purchase gets the same identifier as the record, so the two can be matched.
            purchase.setTransactionIdentifier(mTransactionIdentifier);
        }
        // The status given here is replaced in finish by the status chosen there, unless the
        // transaction is discarded.
        mRecord = new TransactionRecord(mTransactionIdentifier, new Date(), sInitialStatus, purchase, reason,
                checkpoint, track, receiverSnid, receiverZid, transfer, null);
        mSet = set;
    }

    /**
     * Builds the record of buying quantity of the item: its adjustments times quantity, paid with
     * price (null for rewards, spends, exchanges and free items). Nothing is applied yet.
     */
    void prepareVirtualTransaction(Item item, Price price, int quantity, int checkpoint, int track) {
        beginTransaction(new VirtualPurchase(item, price, quantity), item.getStereotype().toReasonString(),
                checkpoint, track, null, null, false, false);
        List<AccountAdjustmentRecord> adjustments = item.getAllAdjustments();
        if (adjustments != null) {
            for (AccountAdjustmentRecord adjustment : adjustments) {
                // Amounts scale with quantity, so a grant of 10 coins bought 3 times becomes 30.
                // The duration is copied unchanged.
                mRecord.addAdjustment(new AccountAdjustmentRecord(adjustment.getType(), adjustment.getCode(),
                        adjustment.getAmount() * quantity, adjustment.getDuration()));
            }
        }
        // The price reduction is added after the item's own adjustments.
        addPrice(price, quantity);
    }

    void createVirtualTransaction(Item item, Price price, int quantity, int checkpoint, int track) {
        prepareVirtualTransaction(item, price, quantity, checkpoint, track);
        commitTransaction();
    }

    /**
     * The giver pays the price; the item's goods go to the receiver on the server.
     */
    void purchaseVirtualGift(Item item, Price price, int quantity, int checkpoint, int track,
                             Economy.Snid receiverSnid, String receiverZid) {
        // No item adjustments are added here, only the price. This player's record therefore holds
        // just the spend.
        beginTransaction(new VirtualPurchase(item, price, quantity), item.getStereotype().toReasonString(),
                checkpoint, track, receiverSnid, receiverZid, false, false);
        addPrice(price, quantity);
        commitTransaction();
    }

    private void addPrice(Price price, int quantity) {
        if (price != null) {
            // The price is multiplied by quantity and then cut to a long. For example, 2.5 times 3
            // is 7.5, which becomes 7.
            mRecord.addAdjustment(new AccountAdjustmentRecord(AccountAdjustmentRecord.Type.REDUCE_CURRENCY,
                    price.getCurrencyCode(), (long) (price.getPriceAsDouble() * quantity)));
        }
    }

    public void grantVirtualCurrency(String currencyCode, long amount) {
        // The currency code is checked by the transaction manager first. The good methods below do
        // no such check.
        EconomyTransactionManager.getInstance().validateCurrencyCode(currencyCode);
        mRecord.addAdjustment(new AccountAdjustmentRecord(AccountAdjustmentRecord.Type.GRANT_CURRENCY, currencyCode, amount));
    }

    public void reduceVirtualCurrency(String currencyCode, long amount) {
        EconomyTransactionManager.getInstance().validateCurrencyCode(currencyCode);
        mRecord.addAdjustment(new AccountAdjustmentRecord(AccountAdjustmentRecord.Type.REDUCE_CURRENCY, currencyCode, amount));
    }

    /**
     * On a transfer the amount leaves this player and goes to the receiver.
     */
    public void transferCurrency(String currencyCode, long amount) {
        grantVirtualCurrency(currencyCode, amount);
    }

    public void grantGood(String goodCode, int quantity) {
        mRecord.addAdjustment(new AccountAdjustmentRecord(AccountAdjustmentRecord.Type.GRANT_GOOD, goodCode, quantity));
    }

    /**
     * One of the good, which expires duration milliseconds after the transaction.
     */
    public void grantGoodForDuration(String goodCode, long duration) {
        mRecord.addAdjustment(new AccountAdjustmentRecord(AccountAdjustmentRecord.Type.GRANT_GOOD, goodCode, 1, duration));
    }

    public void removeGood(String goodCode, int quantity) {
        mRecord.addAdjustment(new AccountAdjustmentRecord(AccountAdjustmentRecord.Type.REMOVE_GOOD, goodCode, quantity));
    }

    /**
     * A positive quantity moves goods to the receiver, a negative one takes them from the receiver.
     */
    public void transferGood(String goodCode, int quantity) {
        // transferGood("gem", -2) records a REMOVE_GOOD of 2. A quantity of zero goes to
        // removeGood with 0.
        if (quantity > 0) {
            grantGood(goodCode, quantity);
        } else {
            removeGood(goodCode, -quantity);
        }
    }

    /**
     * True when every spend of this transaction is covered by the balances and the inventory.
     */
    public boolean checkBalance() {
        // The manager returns an error code when funds fall short, and null when the record can be
        // applied.
        return EconomyTransactionManager.getInstance().checkBalance(mRecord) == null;
    }

    public void commitTransaction() {
        // Uses the status chosen at startup, so when checkpoints are in use a commit takes the
        // INCURRED path in finish.
        finish(sInitialStatus);
    }

    /**
     * Applies the transaction locally but keeps it back from the server until the incurred
     * transactions are committed.
     */
    public void incurTransaction() {
        finish(TransactionRecord.Status.INCURRED);
    }

    private void finish(TransactionRecord.Status status) {
        EconomyTransactionManager manager = EconomyTransactionManager.getInstance();
        // The record is read into a local variable once, and the whole method works on that one
        // record.
        TransactionRecord record = mRecord;

        // The balance is checked before anything is written, so a discarded transaction changes
        // neither storage nor the cache.
        EconomyErrorCode error = manager.checkBalance(record);
        if (error != null) {
            EconomyLog.w(LOG_TAG, "Transaction " + mTransactionIdentifier + " discarded: " + error);
            manager.transactionDiscarded(mTransactionIdentifier);
            // If no primary listener is set, the failure is only logged and the transaction
            // discarded.
            EconomyListener listener = EconomyManager.getSharedManager().getPrimaryListener();
            if (listener != null) {
                listener.onTransactionFailed(record, error, "Not enough balance for transaction " + mTransactionIdentifier);
            }
            return;
        }

        // The status is set before the digest is computed and before the record is applied and
        // stored.
        record.setStatus(status);
        record.setEconomyDigest(manager.getEconomyDigestForVirtualTransaction(record));
        applyLocally(record);
        LocalStorage.getInstance().addTransactionRecord(record);

        // INCURRED records stay local until they are committed. Only other statuses are queued for
        // the server.
        if (status == TransactionRecord.Status.INCURRED) {
            manager.transactionIncurred(mTransactionIdentifier);
        } else {
            manager.transactionCommitted(mTransactionIdentifier);
            manager.addTransactionToQueue(record);
            // Below the trigger the periodic transaction sender picks the record up.
            if (manager.mTransactionQueue.size() >= manager.mTransactionQueueSendTrigger) {
                // For example, with a trigger of 5, the fifth queued record sends the queue at
                // once.
                manager.sendTransactionsToServer();
            }
        }
    }

    private void applyLocally(TransactionRecord record) {
        LocalStorage storage = LocalStorage.getInstance();
        // Storage applies the record first. With mSet, its adjustments hold absolute values and
        // not changes.
        storage.applyTransactionRecord(record, mSet);
        InMemoryCache cache = storage.getInMemoryCache();
        if (mSet) {
            // A set transaction holds absolute values, which cannot be added as changes. The
            // cache's balances, inventory and expiries are therefore copied back from storage.
            cache.setBalances(storage.getBalances());
            cache.setInventory(storage.getInventory());
            cache.setInventoryExpiries(storage.getInventoryExpiries());
        } else {
            for (AccountAdjustmentRecord adjustment : record.getAdjustmentRecords()) {
                // Otherwise each adjustment is applied to the cache as a change, together with its
                // record.
                cache.processAccountAdjustmentRecord(adjustment, record);
            }
        }
    }
}
