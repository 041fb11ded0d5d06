/*
 * Keeps the player's economy state in memory: catalog, currencies, balances (total and from real
 * spend), cohorts, inventory with expiry dates, goods, player messages and counters. Each
 * collection has its own read-write lock. Getters take the read lock and mostly hand back snapshot
 * copies, while setters take the write lock and replace contents wholesale. Account adjustment
 * records flow through processAccountAdjustmentRecord into either the balance maps or the
 * inventory map. Counters pass from an active list to a ready-to-sync list through
 * shouldSyncCountersOnTimer, are read with getCountersToSync and emptied with
 * clearReadyToSyncCounters, so callers must keep that order to avoid syncing a counter twice.
 */
package com.meldelix.sdk.economy.localstorage;

import android.util.Log;

import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Catalog;
import com.meldelix.sdk.economy.model.Cohort;
import com.meldelix.sdk.economy.model.Counter;
import com.meldelix.sdk.economy.model.CountersCollection;
import com.meldelix.sdk.economy.model.Currency;
import com.meldelix.sdk.economy.model.Good;
import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/**
 * An in memory cache of key economy objects.
 */
public class InMemoryCache
{
    private static final String LOG_TAG = InMemoryCache.class.getSimpleName();

    /**
     * Volatile because setCatalog swaps the whole reference, while updateCatalog and wipe change
     * the current object in place.
     */
    private volatile Catalog mCatalog;
    private final List<Currency> mCurrencies;
    /**
     * Total balance and the part of it from real spend, both keyed by currency code; adjustBalance
     * lowers the second on spending and never raises it.
     */
    private final Map<String, Long> mBalances, mBalancesFromRealSpend;
    private final List<Cohort> mCohorts;
    private final Map<String, Integer> mInventory;
    /**
     * Expiry date per good code, kept apart from the quantities in mInventory and only replaced
     * wholesale.
     */
    private final Map<String, Date> mInventoryExpiries;
    private final List<Good> mGoods;
    private final List<PlayerMessage> mPlayerMessages;
    /**
     * Counters added since the last timer check; shouldSyncCountersOnTimer moves them all into
     * mReadyToSyncCounters.
     */
    private final List<Counter> mActiveCounters;
    private final List<Counter> mReadyToSyncCounters;
    private final CountersCollection mCountersCollection;

    /**
     * One lock per collection so unrelated reads and writes do not block each other; methods that
     * need several write locks take them in the order these are declared.
     */
    private final ReadWriteLock mCatalogLock, mCurrenciesLock, mBalancesLock, mBalancesFromRealSpendLock, mCohortsLock, mInventoryLock, mInventoryExpiriesLock, mGoodsLock, mPlayerMessagesLock, mActiveCountersLock, mReadyToSyncCountersLock, mCountersCollectionLock;

    /**
     * Allocates new maps and sets for account data
     */
    public InMemoryCache()
    {
        // Starts with a non-null catalog so getCatalog, updateCatalog and wipe can be called
        // before any setCatalog.
        mCatalog = new Catalog(null);
        mCurrencies = new ArrayList<Currency>(10);
        mBalances = new HashMap<String, Long>(10);
        mBalancesFromRealSpend = new HashMap<String, Long>(10);
        mCohorts = new ArrayList<Cohort>();
        mInventory = new HashMap<String, Integer>();
        mInventoryExpiries = new HashMap<String, Date>();
        mGoods = new ArrayList<Good>();
        mPlayerMessages = new ArrayList<PlayerMessage>();
        mActiveCounters = new ArrayList<Counter>();
        mReadyToSyncCounters = new ArrayList<Counter>();
        mCountersCollection = new CountersCollection();

        mCatalogLock = new ReentrantReadWriteLock();
        mCurrenciesLock = new ReentrantReadWriteLock();
        mBalancesLock = new ReentrantReadWriteLock();
        mBalancesFromRealSpendLock = new ReentrantReadWriteLock();
        mCohortsLock = new ReentrantReadWriteLock();
        mInventoryLock = new ReentrantReadWriteLock();
        mInventoryExpiriesLock = new ReentrantReadWriteLock();
        mGoodsLock = new ReentrantReadWriteLock();
        mPlayerMessagesLock = new ReentrantReadWriteLock();
        mActiveCountersLock = new ReentrantReadWriteLock();
        mReadyToSyncCountersLock = new ReentrantReadWriteLock();
        mCountersCollectionLock = new ReentrantReadWriteLock();
    }

    /**
     * Determines whether the in memory cache has data loaded
     * @return true if any currencies are loaded, false if the in memory cache has not been loaded yet
     */
    public boolean hasData()
    {
        // Currencies are the load marker: setCurrencies makes this true and wipe makes it false
        // again, whatever the other collections hold.
        return !getCurrencies().isEmpty();
    }

    /**
     * Wipes the catalog, currencies, balances, inventory, goods and player messages from the in memory cache.
     */
    public void wipe()
    {
        Log.w(LOG_TAG, "Wipe in memory cache");

        // get all locks
        this.mCatalogLock.writeLock().lock();
        // The write locks are taken in the same relative order used by setCurrencies and
        // adjustBalance, so these methods cannot each hold one lock while waiting on another.
        this.mCurrenciesLock.writeLock().lock();
        this.mBalancesLock.writeLock().lock();
        this.mBalancesFromRealSpendLock.writeLock().lock();
        this.mInventoryLock.writeLock().lock();
        this.mInventoryExpiriesLock.writeLock().lock();
        this.mGoodsLock.writeLock().lock();
        this.mPlayerMessagesLock.writeLock().lock();

        try
        {
            // Cohorts, counters and the counters collection are not cleared here and survive a
            // wipe.
            this.mCatalog.clear();
            this.mCurrencies.clear();
            this.mBalances.clear();
            this.mBalancesFromRealSpend.clear();
            this.mInventory.clear();
            this.mInventoryExpiries.clear();
            this.mGoods.clear();
            this.mPlayerMessages.clear();
        }
        finally
        {
            // Released in finally so a failing clear cannot leave a collection locked for every
            // later reader.
            this.mCatalogLock.writeLock().unlock();
            this.mCurrenciesLock.writeLock().unlock();
            this.mBalancesLock.writeLock().unlock();
            this.mBalancesFromRealSpendLock.writeLock().unlock();
            this.mInventoryLock.writeLock().unlock();
            this.mInventoryExpiriesLock.writeLock().unlock();
            this.mGoodsLock.writeLock().unlock();
            this.mPlayerMessagesLock.writeLock().unlock();
        }
    }

    public List<Good> getGoods()
    {
        Lock readLock = this.mGoodsLock.readLock();
        readLock.lock();

        try
        {
            // Copies under the lock, so callers can iterate the result while setGoods runs; the
            // Good objects themselves are shared.
            return Collections.unmodifiableList(new ArrayList<Good>(this.mGoods));
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Linear scan by code returning the stored object itself, or null when no good matches; a good
     * with a null code throws here.
     */
    public Good getGood(String code)
    {
        Lock readLock = this.mGoodsLock.readLock();
        readLock.lock();

        try
        {
            for (Good g : this.mGoods)
            {
                if (g.getCode().equals(code))
                {
                    return g;
                }
            }

            return null;
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Package-private full replacement; clear and addAll under one write lock so readers never see
     * a half-filled list.
     */
    void setGoods(List<Good> goods)
    {
        Lock writeLock = this.mGoodsLock.writeLock();
        writeLock.lock();

        try
        {
            this.mGoods.clear();
            this.mGoods.addAll(goods);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    public Catalog getCatalog()
    {
        Lock readLock = this.mCatalogLock.readLock();
        readLock.lock();

        try
        {
            // Returns the catalog's clone rather than the live object, so changes made by callers
            // do not reach the cache.
            return this.mCatalog.clone();
        }
        finally
        {
            readLock.unlock();
        }
    }

    public void setCatalog(Catalog newValue)
    {
        Lock writeLock = this.mCatalogLock.writeLock();
        writeLock.lock();

        try
        {
            // Swaps in the caller's object without copying, so later changes the caller makes to
            // it show up in the cache.
            this.mCatalog = newValue;
        }
        finally
        {
            writeLock.unlock();
        }
    }

    public void updateCatalog(JSONObject catalogJSON) {

        Lock writeLock = this.mCatalogLock.writeLock();
        writeLock.lock();

        try {
            // Merges the JSON into the current catalog object in place; the write lock keeps
            // getCatalog from cloning it mid-update.
            this.mCatalog.updateCatalog(catalogJSON);
        } finally {
            writeLock.unlock();
        }
    }

    public List<Currency> getCurrencies()
    {
        Lock readLock = this.mCurrenciesLock.readLock();
        readLock.lock();

        try
        {
            // Snapshot copy under the read lock, as in getGoods.
            return Collections.unmodifiableList(new ArrayList<Currency>(this.mCurrencies));
        }
        finally
        {
            readLock.unlock();
        }
    }

    public Currency getCurrency(String code)
    {
        Lock readLock = this.mCurrenciesLock.readLock();
        readLock.lock();

        try
        {
            for (Currency currency : this.mCurrencies)
            {
                if (currency.getCode().equals(code))
                {
                    return currency;
                }
            }

            return null;
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * An ordinal is the currency's index in the list last given to setCurrencies, -1 when absent;
     * for currencies [A, B], B maps to 1.
     */
    public int getCurrencyOrdinal(String code)
    {
        Lock readLock = this.mCurrenciesLock.readLock();
        readLock.lock();

        try
        {
            for (int o = 0; o < this.mCurrencies.size(); ++o)
            {
                if (this.mCurrencies.get(o).getCode().equals(code))
                {
                    return o;
                }
            }

            return -1;
        }
        finally
        {
            readLock.unlock();
        }
    }

    public String getCurrencyCode(int ordinal)
    {
        Lock readLock = this.mCurrenciesLock.readLock();
        readLock.lock();

        try
        {
            // Inverse of getCurrencyOrdinal: with [A, B], ordinal 1 gives B, while 2 or -1 gives
            // null.
            if (ordinal >= 0 && ordinal < this.mCurrencies.size())
            {
                return this.mCurrencies.get(ordinal).getCode();
            }

            return null;
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Replaces the currency list and seeds a zero balance for any newly listed code; balances for
     * codes no longer listed are kept.
     */
    void setCurrencies(List<Currency> newValue)
    {
        Lock writeLock = this.mCurrenciesLock.writeLock();
        Lock balancesWriteLock = this.mBalancesLock.writeLock();
        Lock fromRealSpendWriteLock = this.mBalancesFromRealSpendLock.writeLock();

        // Lock order is important to avoid deadlock
        // If you need to get more than one lock when writing, be sure to acquire them here
        writeLock.lock();
        balancesWriteLock.lock();
        fromRealSpendWriteLock.lock();

        try
        {
            this.mCurrencies.clear();
            this.mCurrencies.addAll(newValue);

            for (Currency c : this.mCurrencies)
            {
                String code = c.getCode();

                // Only missing codes get a zero, so existing balances survive a reload: with {A:
                // 5} and currencies [A, B] the result is {A: 5, B: 0}.
                if (!this.mBalances.containsKey(code))
                {
                    this.mBalances.put(code, 0L);
                }

                if (!this.mBalancesFromRealSpend.containsKey(code))
                {
                    this.mBalancesFromRealSpend.put(code, 0L);
                }
            }
        }
        finally
        {
            // no matter what release all locks
            balancesWriteLock.unlock();
            writeLock.unlock();
            fromRealSpendWriteLock.unlock();
        }
    }

    public void processAccountAdjustmentRecord(AccountAdjustmentRecord aar, TransactionRecord transaction)
    {
        long amount;

        // Transfers flip the record's sign, so an amount of +50 becomes -50 before it is applied.
        if (transaction.isTransfer())
        {
            amount = (-1L * aar.getAmountPlusOrMinus());
        }
        else
        {
            amount = aar.getAmountPlusOrMinus();
        }

        // Currency records change balances; all other records change inventory quantity for the
        // same code.
        if (aar.isCurrencyAdjustment())
        {
            this.adjustBalance(aar.getCode(), amount);
        }
        else
        {
            // Inventory quantities are ints, so the long amount is narrowed with a cast before
            // use.
            this.adjustGoodQuantity(aar.getCode(), (int) amount);
        }
    }

    public Map<String, Long> getBalances()
    {
        Lock readLock = this.mBalancesLock.readLock();
        readLock.lock();

        try
        {
            // Snapshot of the total balances; later adjustments do not change the returned map.
            return Collections.unmodifiableMap(new HashMap<String, Long>(this.mBalances));
        }
        finally
        {
            readLock.unlock();
        }
    }

    public Map<String, Long> getBalancesFromRealSpend()
    {
        Lock readLock = this.mBalancesFromRealSpendLock.readLock();
        readLock.lock();

        try
        {
            return Collections.unmodifiableMap(new HashMap<String, Long>(this.mBalancesFromRealSpend));
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Replaces every entry, including zeros seeded by setCurrencies; codes absent from newBalances
     * then read as zero through getBalance.
     */
    public void setBalances(Map<String, Long> newBalances)
    {
        Lock writeLock = this.mBalancesLock.writeLock();
        writeLock.lock();

        try
        {
            this.mBalances.clear();
            this.mBalances.putAll(newBalances);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /**
     * Package-private full replacement of the from-real-spend balances, under their own lock only.
     */
    void setBalancesFromRealSpend(Map<String, Long> newBalances)
    {
        Lock writeLock = this.mBalancesFromRealSpendLock.writeLock();
        writeLock.lock();

        try
        {
            this.mBalancesFromRealSpend.clear();
            this.mBalancesFromRealSpend.putAll(newBalances);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    public long getBalance(String currencyCode)
    {
        Lock readLock = this.mBalancesLock.readLock();
        readLock.lock();

        try
        {
            // A missing code reads as zero, so callers need not check for a loaded currency first.
            if (!this.mBalances.containsKey(currencyCode))
            {
                return 0; // unknown currencies have a zero balance
            }

            return this.mBalances.get(currencyCode);
        }
        finally
        {
            readLock.unlock();
        }
    }

    public long getBalanceFromRealSpend(String currencyCode)
    {
        Lock readLock = this.mBalancesFromRealSpendLock.readLock();
        readLock.lock();

        try
        {
            if (!this.mBalancesFromRealSpend.containsKey(currencyCode))
            {
                return 0; // unknown currencies have a zero balance
            }

            return this.mBalancesFromRealSpend.get(currencyCode);
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Applies a signed delta to the total balance and, for spending, to the from-real-spend
     * balance too, holding both write locks so the two maps change together.
     */
    private void adjustBalance(String currencyCode, long amount)
    {
        Lock currentLock = this.mBalancesLock.writeLock();
        Lock fromRSLock = this.mBalancesFromRealSpendLock.writeLock();

        // Lock order is important to avoid deadlock
        // If you need to get more than one lock when writing, be sure to acquire them here
        currentLock.lock();
        fromRSLock.lock();

        try
        {
            // An existing entry is always updated, even if the result goes negative; a missing
            // entry with a zero or negative amount is left missing.
            if (this.mBalances.containsKey(currencyCode))
            {
                long value = this.mBalances.get(currencyCode);
                this.mBalances.put(currencyCode, value + amount);
            }
            else if (amount > 0)
            {
                // no existing balance; only a positive amount creates one
                this.mBalances.put(currencyCode, amount);
            }

            // negative amounts are spending activity, which also reduces the from real spend balance, clamped at zero
            if (amount < 0 && this.mBalancesFromRealSpend.containsKey(currencyCode))
            {
                // With 30 from real spend and an amount of -50 the sum is -20, which is clamped to
                // 0; an amount of -10 would leave 20.
                long fromRealSpend = this.mBalancesFromRealSpend.get(currencyCode) + amount;

                if (fromRealSpend < 0)
                {
                    fromRealSpend = 0;
                }

                this.mBalancesFromRealSpend.put(currencyCode, fromRealSpend);
            }
        }
        finally
        {
            currentLock.unlock();
            fromRSLock.unlock();
        }

        // note: positive amounts never increase the from real spend balance here
    }

    public List<Cohort> getCohorts()
    {
        Lock readLock = this.mCohortsLock.readLock();
        readLock.lock();

        try
        {
            return Collections.unmodifiableList(new ArrayList<Cohort>(this.mCohorts));
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Package-private full replacement of the cohort list.
     */
    void setCohorts(List<Cohort> newCohorts)
    {
        Lock writeLock = this.mCohortsLock.writeLock();
        writeLock.lock();

        try
        {
            this.mCohorts.clear();
            this.mCohorts.addAll(newCohorts);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    public Map<String, Integer> getInventory()
    {
        Lock readLock = this.mInventoryLock.readLock();
        readLock.lock();

        try
        {
            // Snapshot copy of code-to-quantity, taken under the inventory read lock.
            return Collections.unmodifiableMap(new HashMap<String, Integer>(this.mInventory));
        }
        finally
        {
            readLock.unlock();
        }
    }

    public void setInventory(Map<String, Integer> newInventory)
    {
        Lock writeLock = this.mInventoryLock.writeLock();
        writeLock.lock();

        try
        {
            this.mInventory.clear();
            this.mInventory.putAll(newInventory);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    public int getGoodQuantity(String goodCode)
    {
        Lock readLock = this.mInventoryLock.readLock();
        readLock.lock();

        try
        {
            // Goods never owned read as quantity zero.
            if (!this.mInventory.containsKey(goodCode))
            {
                return 0;
            }

            return this.mInventory.get(goodCode);
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Same rule as adjustBalance without clamping: with 3 held, -5 gives -2; with none held, only
     * a positive amount creates an entry.
     */
    private void adjustGoodQuantity(String goodCode, int amount)
    {
        Lock writeLock = this.mInventoryLock.writeLock();
        writeLock.lock();

        try
        {
            if (this.mInventory.containsKey(goodCode))
            {
                int value = this.mInventory.get(goodCode);
                this.mInventory.put(goodCode, value + amount);
            }
            else if (amount > 0)
            {
                this.mInventory.put(goodCode, amount);
            }
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /**
     * Returns null both when the code has no entry and when its stored date is null.
     */
    public Date getInventoryExpiries(String goodCode)
    {
        Lock readLock = this.mInventoryExpiriesLock.readLock();
        readLock.lock();

        try
        {
            if (!this.mInventoryExpiries.containsKey(goodCode))
            {
                return null;
            }

            return this.mInventoryExpiries.get(goodCode);
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Replaces all expiry dates; it does not touch the quantities in mInventory.
     */
    public void setInventoryExpiries(Map<String, Date> newExpiries)
    {
        Lock writeLock = this.mInventoryExpiriesLock.writeLock();
        writeLock.lock();

        try
        {
            this.mInventoryExpiries.clear();
            this.mInventoryExpiries.putAll(newExpiries);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    public List<PlayerMessage> getPlayerMessages(boolean acknowledged)
    {
        // Builds a new, modifiable list containing the stored message objects, filtered on their
        // acknowledged flag.
        List<PlayerMessage> playerMessages = new ArrayList<PlayerMessage>();
        Lock readLock = this.mPlayerMessagesLock.readLock();
        readLock.lock();

        try
        {
            for (PlayerMessage message : this.mPlayerMessages)
            {
                if (message.isAcknowledged() == acknowledged)
                {
                    playerMessages.add(message);
                }
            }

            return playerMessages;
        }
        finally
        {
            readLock.unlock();
        }
    }

    public List<PlayerMessage> getAllPlayerMessages()
    {
        Lock readLock = this.mPlayerMessagesLock.readLock();
        readLock.lock();

        try
        {
            // Unlike getPlayerMessages, this returns an unmodifiable snapshot of every message
            // regardless of status.
            return Collections.unmodifiableList(new ArrayList<PlayerMessage>(this.mPlayerMessages));
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * First message whose code matches, or null; the stored object itself is returned.
     */
    public PlayerMessage getPlayerMessage(String messageCode)
    {
        Lock readLock = this.mPlayerMessagesLock.readLock();
        readLock.lock();

        try
        {
            for (PlayerMessage message : this.mPlayerMessages)
            {
                if (message.getCode().equals(messageCode))
                {
                    return message;
                }
            }

            return null;
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Full replacement of the message list under the write lock.
     */
    public void setPlayerMessages(List<PlayerMessage> messages)
    {
        Lock writeLock = this.mPlayerMessagesLock.writeLock();
        writeLock.lock();

        try
        {
            this.mPlayerMessages.clear();
            this.mPlayerMessages.addAll(messages);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /**
     * Determines if any unacknowledged player messages exist in the cache.
     * @return true if there are 1 or more unacked player messages, false if all loaded player messages are already acked.
     */
    public boolean hasUnacknowledgedPlayerMessages()
    {
        Lock readLock = this.mPlayerMessagesLock.readLock();
        readLock.lock();

        try
        {
            // Stops at the first unacknowledged message found.
            for (PlayerMessage message : this.mPlayerMessages)
            {
                if (!message.isAcknowledged())
                {
                    return true;
                }
            }

            return false;
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Sets the acknowledged status of a given player message loaded in memory only. Does not perform any database interaction.
     * @param playerMessageCode the message to ack
     * @return true if a message was found with the given code, and the acked value was set, false if no matching message was found.
     */
    public boolean acknowledgePlayerMessage(String playerMessageCode)
    {
        // A write lock, not a read lock, because the loop changes message objects that readers may
        // be examining.
        Lock writeLock = this.mPlayerMessagesLock.writeLock();
        writeLock.lock();

        try
        {
            boolean found = false;

            // The loop does not stop at the first match, so every message sharing the code is
            // marked.
            for (PlayerMessage message : this.mPlayerMessages)
            {
                if (message.getCode().equals(playerMessageCode))
                {
                    message.setAcknowledged(true);
                    found = true;
                }
            }

            return found;
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /*
    *************
    Counter accessors
    *************
     */

    public void addCounter(Counter counter)
    {
        // Appends under the active-counters lock; the same counter can be added more than once.
        Lock writeLock = this.mActiveCountersLock.writeLock();
        writeLock.lock();

        try
        {
            this.mActiveCounters.add(counter);
            EconomyLog.i(LOG_TAG, "counter :: The active counters now are " + this.mActiveCounters.toString());
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /**
     * Moves all active counters into the ready-to-sync list and returns true if there were any,
     * false when none were active.
     */
    public boolean shouldSyncCountersOnTimer()
    {
        boolean shouldSync;

        Lock activeLock = this.mActiveCountersLock.writeLock();
        activeLock.lock();

        try
        {
            // The early return skips the nested lock, so shouldSync is only read after the branch
            // that assigns it.
            if (this.mActiveCounters.size() == 0)
            {
                return false;
            }

            // The ready-to-sync lock is taken inside the active lock, the same order as the field
            // declarations, so the move is atomic with respect to addCounter.
            Lock readyToSyncWriteLock = this.mReadyToSyncCountersLock.writeLock();
            readyToSyncWriteLock.lock();

            try
            {
                // Appends rather than replaces, so counters not yet cleared from an earlier sync
                // stay in the ready list alongside the new ones.
                for (Counter counter : this.mActiveCounters)
                {
                    this.mReadyToSyncCounters.add(counter);
                }

                this.mActiveCounters.clear();

                EconomyLog.i(LOG_TAG, "counter :: We should sync counters");

                shouldSync = true;
            }
            finally
            {
                readyToSyncWriteLock.unlock();
            }
        }
        finally
        {
            activeLock.unlock();
        }

        return shouldSync;
    }

    /**
     * Returns a modifiable copy, so the caller can work on it while counters keep arriving.
     */
    public List<Counter> getCountersToSync()
    {
        Lock readLock = this.mReadyToSyncCountersLock.readLock();
        readLock.lock();

        try
        {
            return new ArrayList<Counter>(this.mReadyToSyncCounters);
        }
        finally
        {
            readLock.unlock();
        }
    }

    /**
     * Empties the whole ready list, including any counters moved in after the caller's last
     * getCountersToSync copy.
     */
    public void clearReadyToSyncCounters()
    {
        Lock writeLock = this.mReadyToSyncCountersLock.writeLock();
        writeLock.lock();

        try
        {
            EconomyLog.i(LOG_TAG, "counter :: clear ready to sync counters");
            this.mReadyToSyncCounters.clear();
        }
        finally
        {
            writeLock.unlock();
        }
    }

    /*
     **********************
     Counter collection accessors
     **********************
     */
    public CountersCollection getCountersCollection()
    {
        Lock readLock = this.mCountersCollectionLock.readLock();
        readLock.lock();

        try
        {
            // Returns the shared instance, so whatever the caller does with it afterwards happens
            // outside this lock.
            return this.mCountersCollection;
        }
        finally
        {
            readLock.unlock();
        }
    }

    public Map<String, Map<String, Integer>> getCountersCollectionMap()
    {
        Lock readLock = this.mCountersCollectionLock.readLock();
        readLock.lock();

        try
        {
            // Whatever map the collection returns is passed through as is, under the read lock
            // only for the duration of this call.
            return this.mCountersCollection.getCountersCollection();
        }
        finally
        {
            readLock.unlock();
        }
    }

    public void loadCountersCollectionWithMap(Map<String, Map<String, Integer>> countersCollection)
    {
        // The write lock is held while this mutates, so it excludes concurrent readers and other
        // loaders.
        Lock writeLock = this.mCountersCollectionLock.writeLock();
        writeLock.lock();

        try
        {
            this.mCountersCollection.loadCountersFromMap(countersCollection);
        }
        finally
        {
            writeLock.unlock();
        }
    }

    public void clearCountersCollection()
    {
        // The write lock is held while this clears the collection, so holders of the read lock are
        // excluded.
        Lock writeLock = this.mCountersCollectionLock.writeLock();
        writeLock.lock();

        try
        {
            this.mCountersCollection.clearAll();
        }
        finally
        {
            writeLock.unlock();
        }
    }
}
