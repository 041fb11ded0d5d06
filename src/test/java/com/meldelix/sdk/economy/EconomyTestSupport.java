/*
 * Brings the economy SDK up the way the app does, against the StandInServer. seedCatalog puts the
 * shared secret, the catalog and the game config on the server, and newPlayer adds a player record
 * under a unique zid. start initializes the shared EconomyManager, clears local data from earlier
 * runs and waits for startup for that zid. Events collects every listener callback as a short
 * string so tests can assert on their order. await and Events.next both idle the main looper
 * between polls because the SDK delivers its work through it.
 */
package com.meldelix.sdk.economy;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.meldelix.sdk.economy.listener.StartupListener;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.standin.StandInServer;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the economy SDK the way the app does, against the stand-in server, for one fresh player.
 */
final class EconomyTestSupport {

    /** The game secret handed to initialize; the stand-in server is told the same one. */
    static final String GAME_SECRET = "test-secret-" + UUID.randomUUID();
    /**
     * The store SKU of the one real-money item; seedCatalog puts it on the item as processor_sku,
     * and tests look the item up by it.
     */
    static final String SKU = "com.example.coins100";

    /** Records every callback of the economy listener, in arrival order. */
    static final class Events implements EconomyListener {
        /**
         * A LinkedBlockingQueue, so callbacks can be added from any thread while the test thread
         * polls with a timeout.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

        String next() throws InterruptedException {
            // Runs up to 200 rounds of idling the main looper and polling for 50 ms, about ten
            // seconds, before giving up with an AssertionError; idling first lets callbacks posted
            // to the main thread run.
            for (int i = 0; i < 200; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                String event = queue.poll(50, TimeUnit.MILLISECONDS);
                if (event != null) {
                    return event;
                }
            }
            throw new AssertionError("no economy callback");
        }

        /** Skips sync notifications, which arrive whenever the timers run. */
        String nextPurchaseEvent() throws InterruptedException {
            String event;
            do {
                event = next();
            } while (event.startsWith("sync") || event.startsWith("restore"));
            return event;
        }

        /**
         * Purchase tags end in the SKU and error tags end in the error code, which are the exact
         * strings the tests compare against.
         */
        public void onSync(boolean fullSync) { queue.add("sync"); }
        public void onSyncFailed(EconomyErrorCode errorCode, String message) { queue.add("syncFailed"); }
        public void onTransactionFinished(TransactionRecord record) { queue.add("transactionFinished " + record.getTransactionIdentifier()); }
        public void onTransactionFailed(TransactionRecord record, EconomyErrorCode errorCode, String message) { queue.add("transactionFailed " + errorCode); }
        public void onTransactionWarning(TransactionRecord record) { queue.add("transactionWarning"); }
        public void onRestoreNonConsumablePurchasesInitiated() { queue.add("restoreInitiated"); }
        public void onRestoreNonConsumablePurchasesError(EconomyErrorCode errorCode, String message) { queue.add("restoreError"); }
        public void onPurchaseSuccessPendingGrant(String itemSku) { queue.add("pendingGrant " + itemSku); }
        public void onPurchaseCancel(String itemSku) { queue.add("cancel " + itemSku); }
        public void onPurchaseWarning(String itemSku) { queue.add("warning " + itemSku); }
        public void onPurchaseError(String itemSku, EconomyErrorCode errorCode, String message) { queue.add("error " + errorCode); }
        public void onPurchaseFinished(RealMoneyPurchase purchase) { queue.add("finished " + purchase.getItemSku()); }
        /**
         * Always accepts the purchase after recording it.
         */
        public boolean handlePurchase(RealMoneyPurchase purchase, String digest) { queue.add("handle " + purchase.getItemSku()); return true; }
    }

    private EconomyTestSupport() {
    }

    /** A catalog of two currencies, one good and one real-money item granting 100 soft. */
    static void seedCatalog() throws Exception {
        // Starts the server if needed and gives it the same secret the SDK uses, so signed player
        // data verifies at startup.
        StandInServer.ensureStarted();
        StandInServer.put("economy.secret", GAME_SECRET);
        // The adjustment [100,0] follows the catalog's currency order, so one purchase adds 100
        // soft and 0 hard.
        JSONObject item = new JSONObject()
                .put("processor_sku", SKU).put("item_code", "coins100").put("name", "100 coins")
                // The server names a variant for every item; purchases find their item by sku and variant.
                .put("variant_code", "base")
                .put("category_code", "coins").put("stereotype", "purchasable")
                .put("real_purchase_available", true)
                .put("unit_price_currency_code", "USD").put("unit_price_amount", "0.99")
                .put("localized_unit_price_currency_code", "USD").put("localized_unit_price_amount", "0.99")
                .put("original_unit_price_currency_code", "USD").put("original_unit_price_amount", "0.99")
                .put("original_localized_unit_price_currency_code", "USD").put("original_localized_unit_price_amount", "0.99")
                .put("virtual_currency_adjustments", new JSONArray("[100,0]"));
        // codes fixes the currency order that every balance array uses: index 0 is soft and index
        // 1 is hard.
        StandInServer.put("economy.catalog", new JSONObject()
                .put("number_of_virtual_currencies", 2)
                .put("codes", new JSONArray("[\"soft\",\"hard\"]"))
                .put("singular_names", new JSONArray("[\"coin\",\"star\"]"))
                .put("plural_names", new JSONArray("[\"coins\",\"stars\"]"))
                .put("categories", new JSONArray().put(new JSONObject().put("category_code", "coins").put("name", "Coins")))
                .put("original_items", new JSONArray().put(item))
                .put("goods", new JSONArray().put(new JSONObject().put("good_code", "brush").put("name", "Brush"))));
        // A 300 ms sender interval lets queued transactions go out well within a test's ten-second
        // waits.
        StandInServer.put("economy.gameConfig", new JSONObject().put("transaction_sender_interval", 300));
    }

    /** A new player (zid) with the given balances and inventory on the server. */
    static String newPlayer(String balance, String inventory) throws Exception {
        // A random UUID keeps each player's server keys under economy.player.,
        // economy.transactions. and economy.purchases. apart between tests.
        String zid = "zid-" + UUID.randomUUID();
        StandInServer.put("economy.player." + zid,
                new JSONObject().put("balance", new JSONArray(balance)).put("inventory", new JSONObject(inventory)));
        return zid;
    }

    /** Registers the Play billing stand-in for the bind the billing helper makes. */
    static InAppBillingStandIn bindPlayBilling() {
        Application app = RuntimeEnvironment.getApplication();
        InAppBillingStandIn standIn = new InAppBillingStandIn(app);
        // Robolectric answers a bindService for an intent with this action and package by
        // connecting it to the returned object.
        Intent bind = new Intent(InAppBillingStandIn.BIND_ACTION).setPackage(InAppBillingStandIn.PACKAGE);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(InAppBillingStandIn.PACKAGE, "InAppBillingService"), standIn);
        return standIn;
    }

    /** Initializes the SDK as the app does (taking over if the app already did) and starts it for zid. */
    static EconomyManager start(Events events, EconomyManager$InstallationSource source, String zid, String publicKey)
            throws Exception {
        EconomyManager manager = EconomyManager.getSharedManager();
        // Tears down whatever an earlier test or the app set up before initializing again.
        manager.onDestroy();
        manager.setUseTestEnvironment(EconomyManager.TestEnvironment.SMOKE);
        manager.initialize(RuntimeEnvironment.getApplication(), events, GAME_SECRET, 0, 90, source, "1.0");
        // A new player on this device: drop what an earlier player left, as the app's logout does.
        manager.clearAllData();
        // A null key leaves EconomyConfiguration's key as it is; a key given here is set before
        // startup, for purchases that check signatures.
        if (publicKey != null) {
            EconomyConfiguration().setGooglePlayBase64EncodedPublicKey(publicKey);
        }
        final CountDownLatch started = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand the error text back, since captured
        // locals must be effectively final.
        final String[] failure = new String[1];
        manager.startup(Economy.Snid.ZYNGALIVE, zid, zid, "token-" + zid, zid, 0, 0, new StartupListener() {
            public void onSuccess() {
                started.countDown();
            }

            public void onError(EconomyErrorCode code, String message) {
                failure[0] = code + ": " + message;
                started.countDown();
            }
        });
        // Runs up to 200 rounds of idling the main looper and waiting 50 ms on the latch, about
        // ten seconds.
        for (int i = 0; i < 200 && started.getCount() > 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            started.await(50, TimeUnit.MILLISECONDS);
        }
        // Fails on onError, or on a timeout with the latch still at 1; in that case the message
        // ends in null.
        if (failure[0] != null || started.getCount() > 0) {
            throw new AssertionError("economy startup failed: " + failure[0]);
        }
        // Store front setup and price queries answer on the main thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    /**
     * Returns the shared EconomyConfiguration; the method carries the class's name, so the call in
     * start reads like a static one.
     */
    private static com.meldelix.sdk.economy.util.EconomyConfiguration EconomyConfiguration() {
        return com.meldelix.sdk.economy.util.EconomyConfiguration.sharedConfiguration();
    }

    /** Runs the main looper while waiting for the condition, up to ten seconds. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Idles the main looper before each check so that work posted there can change the
        // condition. 200 rounds with 50 ms sleeps give about ten seconds, and an exception from
        // the condition ends the wait at once.
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }
}
