package com.meldelix.sdk.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.amazon.inapp.purchasing.PurchasingStandIn;
import com.android.vending.billing.InAppBillingStandIn;
import com.meldelix.sdk.economy.listener.ApplyCouponListener;
import com.meldelix.sdk.economy.listener.RealMoneyPurchaseHistoryListener;
import com.meldelix.sdk.economy.listener.StartupListener;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.RealMoneyPurchase;
import com.meldelix.sdk.economy.model.TrackingEvent;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.standin.StandInServer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The jobs of the economy SDK, each run from startup against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EconomyJobsTest {

    private final EconomyTestSupport.Events events = new EconomyTestSupport.Events();

    @Before
    public void seed() throws Exception {
        EconomyTestSupport.seedCatalog();
    }

    @After
    public void stop() {
        PurchasingStandIn.setPaid(false);
        EconomyManager.getSharedManager().onDestroy();
    }

    @Test
    public void startupLoadsCatalogAndCurrencies() throws Exception {
        EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE,
                EconomyTestSupport.newPlayer("[0,0]", "{}"), null);

        assertTrue(manager.hasStarted());
        assertEquals("coins100", manager.getCatalog().getItemBySku(EconomyTestSupport.SKU).getCode());
        assertEquals("soft", manager.getCurrencies().get(0).getCode());
        assertNotNull(manager.getGoodByCode("brush"));
    }

    @Test
    public void balanceAndInventoryComeFromTheServer() throws Exception {
        EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE,
                EconomyTestSupport.newPlayer("[120,7]", "{\"brush\":2}"), null);

        assertEquals(120, manager.getVirtualBalance("soft"));
        assertEquals(7, manager.getVirtualBalance("hard"));
        assertEquals(2, manager.getQuantityInInventory("brush"));
    }

    @Test
    public void startupRejectsPlayerDataSignedWithAnotherSecret() throws Exception {
        StandInServer.put("economy.secret", "some-other-secret");
        try {
            EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE,
                    EconomyTestSupport.newPlayer("[500,0]", "{}"), null);
            throw new IllegalStateException("startup accepted unverifiable data");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("ServerCommunicationError"));
        }
    }

    @Test
    public void virtualTransactionIsAppliedAndSentByThePeriodicSender() throws Exception {
        final String zid = EconomyTestSupport.newPlayer("[50,0]", "{}");
        final EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE, zid, null);

        EconomyTransaction transaction = manager.beginTransaction("spendAndGrant");
        transaction.reduceVirtualCurrency("soft", 20);
        transaction.grantGood("brush", 1);
        transaction.commitTransaction();

        assertEquals(30, manager.getVirtualBalance("soft"));
        assertEquals(1, manager.getQuantityInInventory("brush"));
        // One transaction is below the send trigger, so only the periodic sender (300 ms from the
        // game config) can deliver it; the server's verified answer removes the local record.
        EconomyTestSupport.await(() -> StandInServer.get("economy.transactions." + zid) != null
                && LocalStorageRecords.pending() == 0);
        JSONArray received = (JSONArray) StandInServer.get("economy.transactions." + zid);
        assertEquals(transaction.getTransactionIdentifier(), received.getJSONObject(0).getString("transaction_identifier"));
        assertEquals(30, new JSONObject(StandInServer.get("economy.player." + zid).toString()).getJSONArray("balance").getLong(0));
    }

    @Test
    public void transactionMadeOfflineIsSentOnceBackOnline() throws Exception {
        final String zid = EconomyTestSupport.newPlayer("[50,0]", "{}");
        final EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE, zid, null);
        manager.setAirplaneMode(true);
        try {
            EconomyTransaction transaction = manager.beginTransaction("spentOffline");
            transaction.reduceVirtualCurrency("soft", 20);
            transaction.commitTransaction();
            // The periodic sender's offline attempt fails and the record stays queued.
            while (!"transactionWarning".equals(events.nextPurchaseEvent())) {
            }
        } finally {
            manager.setAirplaneMode(false);
        }

        EconomyTestSupport.await(() -> StandInServer.get("economy.transactions." + zid) != null
                && LocalStorageRecords.pending() == 0);
        assertEquals(30, new JSONObject(StandInServer.get("economy.player." + zid).toString()).getJSONArray("balance").getLong(0));
    }

    @Test
    public void couponGrantsItsCurrencyAndUnknownCouponsAreRefused() throws Exception {
        StandInServer.put("economy.coupon.WELCOME", new JSONArray("[25,1]"));
        EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE,
                EconomyTestSupport.newPlayer("[10,0]", "{}"), null);

        assertEquals("ok", applyCoupon(manager, "WELCOME"));
        assertEquals(35, manager.getVirtualBalance("soft"));
        assertEquals(1, manager.getVirtualBalance("hard"));
        assertEquals(EconomyErrorCode.InvalidCouponCodeError.toString(), applyCoupon(manager, "NO-SUCH-CODE"));
        assertEquals(35, manager.getVirtualBalance("soft"));
    }

    @Test
    public void nextPlayerOnTheDeviceDoesNotStartWithThePreviousPlayersBalance() throws Exception {
        // The later player's id is the start of the earlier one's, as "zid-x" is of "zid-x7".
        String next = EconomyTestSupport.newPlayer("[10,0]", "{}");
        String previous = next + "7";
        StandInServer.put("economy.player." + previous, new JSONObject(StandInServer.get("economy.player." + next).toString())
                .put("balance", new JSONArray("[500,0]")));
        EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE, previous, null);
        assertEquals(500, manager.getVirtualBalance("soft"));

        // The app starts the economy again for the player who signs in next, without clearing it first.
        manager.onDestroy();
        manager.setUseTestEnvironment(EconomyManager.TestEnvironment.SMOKE);
        manager.initialize(RuntimeEnvironment.getApplication(), events, EconomyTestSupport.GAME_SECRET, 0, 90,
                EconomyManager$InstallationSource.GOOGLE_PLAY_STORE, "1.0");
        final BlockingQueue<Long> balanceAtStart = new LinkedBlockingQueue<Long>();
        manager.startup(Economy.Snid.ZYNGALIVE, next, next, "token-" + next, next, 0, 0, new StartupListener() {
            public void onSuccess() {
                balanceAtStart.add(EconomyManager.getSharedManager().getVirtualBalance("soft"));
            }

            public void onError(EconomyErrorCode code, String message) {
                balanceAtStart.add(-1L);
            }
        });
        Long balance = null;
        for (int i = 0; i < 200 && balance == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            balance = balanceAtStart.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(Long.valueOf(10), balance);
    }

    @Test
    public void googlePlayPurchaseStopsAtTheUnpaidAnswer() throws Exception {
        InAppBillingStandIn play = EconomyTestSupport.bindPlayBilling();
        EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE,
                EconomyTestSupport.newPlayer("[0,0]", "{}"), null);

        buyOnPlay(manager, play);

        assertEquals("cancel " + EconomyTestSupport.SKU, events.nextPurchaseEvent());
        assertEquals(0, manager.getVirtualBalance("soft"));
    }

    @Test
    public void googlePlayPurchasePaidAndSignedIsGranted() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        InAppBillingStandIn play = EconomyTestSupport.bindPlayBilling();
        play.setPaid(true);
        play.setSigningKey(keys.getPrivate());
        EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE,
                EconomyTestSupport.newPlayer("[0,0]", "{}"),
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));

        buyOnPlay(manager, play);

        assertEquals("handle " + EconomyTestSupport.SKU, events.nextPurchaseEvent());
        assertEquals(100, manager.getVirtualBalance("soft"));
    }

    @Test
    public void googlePlayPaidPurchaseIsRefusedUnderTheAppsOwnKey() throws Exception {
        InAppBillingStandIn play = EconomyTestSupport.bindPlayBilling();
        play.setPaid(true);
        // No key from the test: the manifest's (empty) key is the one the billing helper uses.
        EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE,
                EconomyTestSupport.newPlayer("[0,0]", "{}"), null);

        buyOnPlay(manager, play);

        assertEquals("error " + EconomyErrorCode.ItemPurchaseFailed, events.nextPurchaseEvent());
        assertEquals(0, manager.getVirtualBalance("soft"));
    }

    @Test
    public void amazonPurchaseStopsAtTheUnpaidAnswer() throws Exception {
        EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.AMAZON_APP_STORE,
                EconomyTestSupport.newPlayer("[0,0]", "{}"), null);

        buyOnAmazon(manager);

        assertEquals("error " + EconomyErrorCode.InvalidItemSKU, events.nextPurchaseEvent());
        assertEquals(0, manager.getVirtualBalance("soft"));
    }

    @Test
    public void amazonPurchasePaidIsGrantedOnceAndItsFinishTracked() throws Exception {
        PurchasingStandIn.setPaid(true);
        // The periodic senders keep their one-minute default, so every finish below is the test's own.
        StandInServer.put("economy.gameConfig", new JSONObject());
        EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.AMAZON_APP_STORE,
                EconomyTestSupport.newPlayer("[0,0]", "{}"), null);

        buyOnAmazon(manager);

        assertEquals("handle " + EconomyTestSupport.SKU, events.nextPurchaseEvent());
        assertEquals("finished " + EconomyTestSupport.SKU, events.nextPurchaseEvent());
        final TransactionRecord record = LocalStorage.getInstance().getAllTransactionRecords().get(0);
        final Callable<Boolean> reconciled = () -> LocalStorage.getInstance()
                .getTransactionRecord(record.getTransactionIdentifier()).getStatus() == TransactionRecord.Status.RECONCILED;
        EconomyTestSupport.await(reconciled);
        // A second finish of the purchase (as the periodic sender's reconcile of a finished record makes)
        // is tracked by merging into the stored event, which is read back from the device's storage.
        manager.finishPurchase(record.getTransactionIdentifier());
        assertEquals("finished " + EconomyTestSupport.SKU, events.nextPurchaseEvent());
        EconomyTestSupport.await(reconciled);
        String purchaseId = ((RealMoneyPurchase) record.getPurchase()).getTrackingId();
        JSONObject finished = storedEvent(purchaseId, "finish_purchase_succeeded");
        assertEquals(2, finished.getInt("count"));
        assertEquals(EconomyTestSupport.SKU, finished.getString("item_sku"));
        assertEquals(100, manager.getVirtualBalance("soft"));
    }

    @Test
    public void purchaseHistoryComesFromTheServer() throws Exception {
        String zid = EconomyTestSupport.newPlayer("[0,0]", "{}");
        StandInServer.put("economy.purchases." + zid, new JSONArray().put(new JSONObject()
                .put("item_code", "coins100").put("occurred_at", "2024-01-02T03:04:05.000Z")
                .put("transaction_identifier", "order-1")
                .put("total_price_amount", "0.99").put("total_price_currency_code", "USD")
                .put("localized_total_price_amount", "0.99").put("localized_total_price_currency_code", "USD")));
        EconomyManager manager = EconomyTestSupport.start(events, EconomyManager$InstallationSource.GOOGLE_PLAY_STORE, zid, null);

        final BlockingQueue<List<RealMoneyPurchase>> history = new LinkedBlockingQueue<List<RealMoneyPurchase>>();
        manager.fetchRealMoneyPurchaseHistory(new RealMoneyPurchaseHistoryListener() {
            public void onSuccess(List<RealMoneyPurchase> purchases) {
                history.add(purchases);
            }

            public void onError(EconomyErrorCode code, String message) {
                throw new AssertionError(code + ": " + message);
            }
        });

        List<RealMoneyPurchase> purchases = history.poll(10, TimeUnit.SECONDS);
        assertEquals(1, purchases.size());
        assertEquals("coins100", purchases.get(0).getItemCode());
        assertEquals("order-1", purchases.get(0).getTransactionIdentifier());
    }

    /** The x_data of the queued tracking event of that purchase and type, as stored on the device, or null. */
    private static JSONObject storedEvent(String purchaseId, String type) throws Exception {
        for (TrackingEvent event : LocalStorage.getInstance().getAllEvents()) {
            JSONObject json = event.toJSONObject();
            if (type.equals(json.getString("event_type")) && purchaseId.equals(json.getJSONObject("x_data").optString("purchase_id"))) {
                return json.getJSONObject("x_data");
            }
        }
        return null;
    }

    private static Item catalogItem(EconomyManager manager) {
        return manager.getCatalog().getItemBySku(EconomyTestSupport.SKU);
    }

    /** Buys through the Play stand-in's purchase screen and hands its answer back as onActivityResult would. */
    private void buyOnPlay(EconomyManager manager, InAppBillingStandIn play) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        manager.purchase(catalogItem(manager), activity, null);
        EconomyTestSupport.await(() -> shadow.getLastIntentSenderRequest() != null);
        InAppBillingStandIn.BuyResult answer = play.answerPurchaseScreen();
        assertTrue(manager.handleActivityResult(shadow.getLastIntentSenderRequest().requestCode, answer.resultCode, answer.data));
    }

    /**
     * Buys on the Amazon stand-in. On a device the Appstore answers after its purchase screen, when the store front
     * has long stored the request; so the main thread, where the answer comes, runs nothing until it has.
     */
    private static void buyOnAmazon(EconomyManager manager) throws Exception {
        manager.purchase(catalogItem(manager), Robolectric.buildActivity(Activity.class).setup().get(), null);
        for (int i = 0; i < 200; i++) {
            String requestId = PurchasingStandIn.lastPurchaseRequestId();
            if (requestId != null && LocalStorage.getInstance().getEventTrackingIdentifierFromQueueTable(requestId) != null) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the purchase was not stored");
    }

    private static String applyCoupon(EconomyManager manager, String code) throws InterruptedException {
        final BlockingQueue<String> result = new LinkedBlockingQueue<String>();
        manager.applyCoupon(code, new ApplyCouponListener() {
            public void onSuccess(TransactionRecord transaction) {
                result.add("ok");
            }

            public void onError(EconomyErrorCode code, String message) {
                result.add(code.toString());
            }
        });
        String outcome = result.poll(10, TimeUnit.SECONDS);
        assertNotNull("no coupon answer", outcome);
        return outcome;
    }
}
