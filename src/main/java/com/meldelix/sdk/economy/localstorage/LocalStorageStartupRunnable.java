/*
 * Runs the startup of a LocalStorage instance, reaching straight into its package-visible data
 * homes, cache, profiler and flags. The steps run strictly in order: open, optional wipe, cache
 * fill, identity values and timestamps, digest refresh, then the report. One try block wraps it
 * all, so the first exception from any step skips every later step.
 */
package com.meldelix.sdk.economy.localstorage;

import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.EconomyTransactionManager;
import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.model.Currency;
import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Startup task: opens every database, optionally wipes stored data, fills the in-memory cache,
 * then reports exactly once to the listener, either onSuccess or onError.
 */
class LocalStorageStartupRunnable implements Runnable
{
    /**
     * The instance whose fields are opened, wiped and loaded; run reads and writes them directly.
     */
    final LocalStorage localStorage;
    final GenericRequestListener listener;

    LocalStorageStartupRunnable(LocalStorage localStorage, GenericRequestListener listener)
    {
        this.localStorage = localStorage;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // The same profile name is used by every checkpoint and by stopProfileAndPrint, so all
        // timings of this run go under one entry.
        localStorage.mProfiler.startProfile("LocalStorage.startup");

        try
        {
            // Every data home is opened before anything reads or wipes it. If one open throws, the
            // ones after it stay closed and the run ends in onError.
            localStorage.mUserAccountDataHome.openDatabase();
            localStorage.mTransactionHistoryDataHome.openDatabase();
            localStorage.mEventTrackingDataHome.openDatabase();
            localStorage.mConfigurationDataHome.openDatabase();
            localStorage.mCatalogDataHome.openDatabase();
            localStorage.mGoodsDataHome.openDatabase();
            localStorage.mPlayerMessageDataHome.openDatabase();

            localStorage.mProfiler.checkpoint("LocalStorage.startup", "Databases opened");

            // The flag is cleared only after every wipe call succeeds. If one throws, the catch
            // reports an error and the wipe runs again on the next startup.
            if (localStorage.mWipeAllOnStartup)
            {
                // wipe balances, transactions, event tracking, currencies, catalog, goods and player messages
                localStorage.mUserAccountDataHome.setBalances(new HashMap<String, Long>());

                localStorage.mTransactionHistoryDataHome.wipe();
                localStorage.mEventTrackingDataHome.wipe();
                // Currencies, like balances and player messages, are cleared by storing an empty
                // list or map rather than by a wipe call.
                localStorage.mConfigurationDataHome.setCurrencies(new ArrayList<Currency>());
                localStorage.mCatalogDataHome.clearCatalog();
                localStorage.mGoodsDataHome.clearGoods(); // even though goods are kind of account data, we want to nuke these as well
                localStorage.mPlayerMessageDataHome.setPlayerMessages(new ArrayList<PlayerMessage>());

                localStorage.mWipeAllOnStartup = false;

                localStorage.mProfiler.checkpoint("LocalStorage.startup", "Databases wiped");
            }

            // load the stored data into the in memory cache
            localStorage.mInMemoryCache.setCurrencies(localStorage.mConfigurationDataHome.getCurrencies());
            // These reads run after any wipe, so a wiped store leaves these cache entries empty.
            localStorage.mInMemoryCache.setGoods(localStorage.mGoodsDataHome.getGoods());
            localStorage.mInMemoryCache.setBalances(localStorage.mUserAccountDataHome.getBalances());
            localStorage.mInMemoryCache.setInventory(localStorage.mUserAccountDataHome.getInventory());
            localStorage.mInMemoryCache.setInventoryExpiries(localStorage.mUserAccountDataHome.getInventoryExpiries());

            // Catalog and player messages load last. If either read throws, the cache keeps the
            // entries already set above, even though the listener gets onError.
            localStorage.mInMemoryCache.setCatalog(localStorage.mCatalogDataHome.getCatalog());
            localStorage.mInMemoryCache.setPlayerMessages(localStorage.mPlayerMessageDataHome.getPlayerMessages());

            localStorage.mProfiler.checkpoint("LocalStorage.startup", "In Memory Cache setup complete");

            // The returned values are not used here; any exception from these calls also ends in
            // onError.
            localStorage.getServerZid();
            localStorage.getTrack();

            localStorage.getLoginIdentification();

            localStorage.loadTimestamps();

            // recompute the economy digest of pending transactions when the receipts need updating
            if (TransactionHistoryDataHome.needsReceiptUpdate())
            {
                List<TransactionRecord> pendingTransactions = localStorage.mTransactionHistoryDataHome.getAllTransactionRecords(TransactionRecord.Status.PENDING);

                for (TransactionRecord record : pendingTransactions)
                {
                    // Records are updated one at a time under their transaction identifier, so a
                    // throw part-way leaves the earlier records updated and the later ones
                    // unchanged.
                    @SuppressWarnings("ConstantConditions")
                    String digest = EconomyTransactionManager.getInstance().getEconomyDigestForVirtualTransaction(record);
                    localStorage.mTransactionHistoryDataHome.updateTransactionEconomyDigest(record.getTransactionIdentifier(), digest);
                }
            }

            localStorage.mProfiler.stopProfileAndPrint("LocalStorage.startup", true);
            this.listener.onSuccess();
        }
        catch (Exception e)
        {
            // Any Exception, runtime ones included, lands here. Only its message reaches the
            // listener, and that message may be null.
            EconomyLog.e(LocalStorage.LOG_TAG, "Could not load account data from databases into memory cache", e);
            localStorage.mProfiler.stopProfileAndPrint("LocalStorage.startup", false);
            this.listener.onError(EconomyErrorCode.LocalStorageStartupError, e.getMessage());
        }
    }
}
