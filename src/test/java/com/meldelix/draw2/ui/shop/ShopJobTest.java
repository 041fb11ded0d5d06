package com.meldelix.draw2.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.meldelix.draw2.CurrencyOutDialog;
import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.PurchaseDialog;
import com.meldelix.draw2.ShopToolProductCell;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.ads.ObrorioOfferWall;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.model.TransactionRecord;
import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.standin.StandInServer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop, opened from the main screen's shop button after signing in: its categories, buying
 * with coins or stars, the currency-out dialog, and real-money purchases that Google Play's
 * stand-in answers unpaid or paid.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {

    /** The runtime setup's shop: a featured tab, a pen tab with two pens and a swatch, coins and stars. */
    static final String SHOP_SETUP = "{\"values\":{\"aboutUrls\":{}},\"experiments\":{},\"questList\":[],\"dailyDraw\":[],\"dailyGuess\":[],\"queuedGuess\":[],"
            + "\"shopTypes\":[{\"uid\":5,\"key\":\"tool\"},{\"uid\":6,\"key\":\"swatch\"},{\"uid\":8,\"key\":\"currency\"},{\"uid\":9,\"key\":\"reward\"}],"
            + "\"shopCategories\":["
            + "{\"uid\":5,\"key\":\"featured\",\"name\":\"Featured\",\"group\":\"mainShop\",\"displayType\":\"feature\",\"sortOrder\":1},"
            + "{\"uid\":10,\"key\":\"pen\",\"name\":\"Pens\",\"group\":\"mainShop\",\"displayType\":\"tool\",\"sortOrder\":2},"
            + "{\"uid\":50,\"key\":\"coins\",\"name\":\"Coins\",\"group\":\"mainShop\",\"displayType\":\"currency\",\"sortOrder\":3},"
            + "{\"uid\":51,\"key\":\"stars\",\"name\":\"Stars\",\"group\":\"mainShop\",\"displayType\":\"currency\",\"sortOrder\":4}],"
            + "\"shopProducts\":["
            + "{\"uid\":100,\"key\":\"pen_blue\",\"name\":\"Blue pen\",\"instanceType\":1,\"quantity\":1,\"typeId\":5,\"categoryId\":10,\"sortOrder\":1,"
            + "\"assetFeature\":\"pen_blue.png\",\"assetSmall\":\"pen_blue_s.png\",\"assetLarge\":\"pen_blue_l.png\",\"acquirePrice\":{\"soft\":30}},"
            + "{\"uid\":101,\"key\":\"pen_gold\",\"name\":\"Gold pen\",\"instanceType\":1,\"quantity\":1,\"typeId\":5,\"categoryId\":10,\"sortOrder\":2,"
            + "\"assetFeature\":\"pen_gold.png\",\"assetSmall\":\"pen_gold_s.png\",\"assetLarge\":\"pen_gold_l.png\",\"acquirePrice\":{\"soft\":500}},"
            + "{\"uid\":102,\"key\":\"swatch_violet\",\"name\":\"Violet\",\"instanceType\":1,\"quantity\":1,\"typeId\":6,\"categoryId\":10,\"sortOrder\":3,"
            + "\"assetSmall\":\"swatch_s.png\",\"assetLarge\":\"swatch_l.png\",\"assetLargeOverlay\":\"swatch_lo.png\",\"hexColor\":-7667573,\"acquirePrice\":{\"hard\":2}},"
            + "{\"uid\":1,\"key\":\"reward_initial_free\",\"instanceType\":2,\"typeId\":9,\"hidden\":true,\"acquireGrant\":{}},"
            + "{\"uid\":2,\"key\":\"reward_initial_paid\",\"instanceType\":2,\"typeId\":9,\"hidden\":true,\"acquireGrant\":{}}]}";

    static final String SKU = "com.example.coins500";

    private final String zid = "shopper" + System.nanoTime();
    private InAppBillingStandIn play;

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** The economy's singletons outlive the test (as in one process): stop them as a logout does. */
    @After
    public void stopEconomy() {
        EconomyController.getInstance().reset();
        EconomyManager.getSharedManager().onDestroy();
    }

    /** A real-money pack of 500 coins in the economy's catalog, shown on the coins tab. */
    private static JSONObject coinPack() throws Exception {
        return new JSONObject()
                .put("processor_sku", SKU).put("item_code", "coins500").put("name", "500 coins").put("variant_code", "base")
                .put("category_code", "coins").put("stereotype", "purchasable").put("tags", new JSONArray())
                .put("real_purchase_available", true).put("real_purchase_required", true)
                .put("unit_price_currency_code", "USD").put("unit_price_amount", "0.99")
                .put("localized_unit_price_currency_code", "USD").put("localized_unit_price_amount", "0.99")
                .put("original_unit_price_currency_code", "USD").put("original_unit_price_amount", "0.99")
                .put("original_localized_unit_price_currency_code", "USD").put("original_localized_unit_price_amount", "0.99")
                .put("virtual_currency_adjustments", new JSONArray("[500,0]"))
                .put("x_data", new JSONObject().put("categoryId", 50).put("typeId", 8).put("assetSmall", "coins_500.png"));
    }

    /**
     * Puts the catalog (the shop's goods and these items) on the economy server with a player holding 40 coins and 3
     * stars, signs in, waits for the economy, then taps the main screen's shop button; returns the shop once its tabs
     * are loaded.
     */
    private ShopActivity openShop(JSONObject... items) throws Exception {
        return openShop(SHOP_SETUP, items);
    }

    private ShopActivity openShop(String setup, JSONObject... items) throws Exception {
        play = Draw2TestSupport.seedEconomy(zid, 40, 3, new String[] {"pen_blue", "pen_gold", "swatch_violet"}, items);
        play.setProduct(SKU, "$0.99");
        // The device has the runtime setup from an earlier patch.
        Draw2TestSupport.seedPatchedSetup(setup);
        MainActivity main = Draw2TestSupport.startMain(zid, "shopper");
        assertTrue("economy started", Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));
        Draw2TestSupport.fingerTap(main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_shop_button));
        Intent intent = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        assertTrue(Draw2TestSupport.waitFor(() -> shop.tabAdapter != null, 10000));
        return shop;
    }

    /** Shows the tab of the category and returns its page once its products are listed. */
    private View showTab(ShopActivity shop, String categoryKey, String productName) {
        shop.selectTabByKey(categoryKey);
        View[] found = new View[1];
        assertTrue(productName, Draw2TestSupport.waitFor(() -> (found[0] = findText(shop.pager, productName)) != null, 10000));
        return found[0];
    }

    /** The view showing this text, searched depth-first under root; hidden views (a reused row's old text) show none. */
    static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest view of this class that holds the view. */
    static <T> T enclosing(View view, Class<T> type) {
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return type.cast(view);
    }

    /** The purchase button of the tool row that shows this product name. */
    private static View buyButtonOf(View productTitle) {
        return enclosing(productTitle, ShopToolProductCell.class).findViewById(R.id.tool_purchase_button);
    }

    private int coins() {
        return SomethingApplication.getDataManager().getCurrentInventoryModel().getQuantityOfCurrency("soft");
    }

    @Test
    public void categoriesShowAndAToolIsBoughtWithCoins() throws Exception {
        ShopActivity shop = openShop();
        assertEquals(4, shop.tabAdapter.getCount());
        assertEquals("Featured", shop.tabAdapter.getPageTitle(0));
        assertEquals("Stars", shop.tabAdapter.getPageTitle(3));
        assertEquals("40", shop.coinText.getText().toString());

        buyButtonOf(showTab(shop, "pen", "Blue pen")).performClick();

        assertTrue(Draw2TestSupport.waitFor(() -> coins() == 10, 10000));
        assertEquals(1, SomethingApplication.getDataManager().getCurrentInventoryModel().getQuantityOfItemForProductKey("pen_blue"));
        assertTrue(Draw2TestSupport.waitFor(() -> "10".equals(shop.coinText.getText().toString()), 5000));
        // The debit reaches the economy server.
        assertTrue(Draw2TestSupport.waitFor(() -> StandInServer.get("economy.transactions." + zid) != null, 10000));
    }

    @Test
    public void aFingerOnTheCurrencyBarShowsTheStarsOrCoinsTabAndOnTheBarsBackLeaves() throws Exception {
        ShopActivity shop = openShop();
        assertTrue(Draw2TestSupport.waitFor(() -> shop.starButton.hasOnClickListeners(), 5000));
        assertEquals("3", shop.starText.getText().toString());

        Draw2TestSupport.fingerTap(shop.starButton);
        assertTrue(Draw2TestSupport.waitFor(() -> shop.tabAdapter.getCategoryUid(shop.pager.getCurrentItem()) == 51, 5000));
        Draw2TestSupport.fingerTap(shop.coinButton);
        assertTrue(Draw2TestSupport.waitFor(() -> shop.tabAdapter.getCategoryUid(shop.pager.getCurrentItem()) == 50, 5000));

        Draw2TestSupport.fingerTap(shop.findViewById(R.id.action_bar_back_layout));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void aSwatchIsBoughtWithStarsThroughThePurchaseDialog() throws Exception {
        ShopActivity shop = openShop();
        ListView list = enclosing(showTab(shop, "pen", "Blue pen"), ListView.class);
        list.setSelection(list.getCount() - 1);
        View[] swatch = new View[1];
        assertTrue(Draw2TestSupport.waitFor(() -> (swatch[0] = findView(shop.pager, ShopSwatchSquareView.class)) != null, 5000));

        // A swatch takes taps through its selector's touches.
        View selector = swatch[0].findViewById(R.id.swatch_selector);
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PurchaseDialog && dialog.isShowing());
        assertEquals("Violet", ((TextView) dialog.findViewById(R.id.swatch_title)).getText().toString());
        assertEquals("2", ((TextView) dialog.findViewById(R.id.purchase_cost)).getText().toString());
        dialog.findViewById(R.id.purchase_button).performClick();

        assertTrue(Draw2TestSupport.waitFor(() -> SomethingApplication.getDataManager().getCurrentInventoryModel()
                .getQuantityOfItemForProductKey("swatch_violet") == 1, 10000));
        assertEquals(1, SomethingApplication.getDataManager().getCurrentInventoryModel().getQuantityOfCurrency("hard"));
        assertEquals(40, coins());
    }

    @Test
    public void theFeaturedTabsSwatchRowShowsItsSwatch() throws Exception {
        // The pens and the swatch are featured too.
        ShopActivity shop = openShop(SHOP_SETUP.replace("\"instanceType\":1,", "\"featured\":true,\"instanceType\":1,"));
        shop.selectTabByKey("featured");
        ListView[] list = new ListView[1];
        assertTrue(Draw2TestSupport.waitFor(() -> (list[0] = (ListView) findView(pageOf(shop), ListView.class)) != null
                && list[0].getAdapter() != null && list[0].getCount() == 4, 10000));
        list[0].setSelection(3);
        View[] swatch = new View[1];
        assertTrue(Draw2TestSupport.waitFor(() -> (swatch[0] = findView(list[0], ShopSwatchSquareView.class)) != null, 5000));
        assertEquals(ShopSwatchSquareView.PurchaseState.Purchasable, ((ShopSwatchSquareView) swatch[0]).purchaseState);
    }

    @Test
    public void tooFewCoinsShowsTheCurrencyOutDialogWhichLeadsToTheCoinsTab() throws Exception {
        ShopActivity shop = openShop();

        buyButtonOf(showTab(shop, "pen", "Gold pen")).performClick();

        assertTrue(Draw2TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CurrencyOutDialog, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Not enough coins", ((TextView) dialog.findViewById(R.id.swatch_title)).getText().toString());
        assertEquals("Get more coins to buy this.", ((TextView) dialog.findViewById(R.id.swatch_subtitle)).getText().toString());
        assertEquals("Get coins", ((TextView) dialog.findViewById(R.id.purchase_text)).getText().toString());
        assertEquals(40, coins());
        assertEquals(0, SomethingApplication.getDataManager().getCurrentInventoryModel().getQuantityOfItemForProductKey("pen_gold"));
        dialog.findViewById(R.id.purchase_button).performClick();
        assertEquals(50, shop.tabAdapter.getCategoryUid(shop.pager.getCurrentItem()));
    }

    @Test
    public void aRealMoneyPurchaseThatGooglePlayAnswersUnpaidGrantsNothing() throws Exception {
        ShopActivity shop = openShop(coinPack());
        View cell = (View) showTab(shop, "coins", "500 coins").getParent();
        assertEquals("$0.99", ((TextView) cell.findViewById(R.id.shop_cell_button)).getText().toString());
        assertEquals("500 coins", ((TextView) cell.findViewById(R.id.currency_pack_amount)).getText().toString());

        cell.findViewById(R.id.shop_cell_button).performClick();
        assertTrue("Google Play's purchase screen opens",
                Draw2TestSupport.waitFor(() -> shadowOf(shop).getLastIntentSenderRequest() != null, 10000));
        InAppBillingStandIn.BuyResult answer = play.answerPurchaseScreen();
        shadowOf(shop).callOnActivityResult(shadowOf(shop).getLastIntentSenderRequest().requestCode,
                answer.resultCode, answer.data);

        assertTrue(Draw2TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals(LanguageManager.getInstance().getStringById(R.string.package_shop, R.string.key_shop_iap_purchase_failure_message),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sm_toast_text)).getText().toString());
        assertEquals(40, coins());
    }

    @Test
    public void aPaidSignedRealMoneyPurchaseIsGrantedOnce() throws Exception {
        ShopActivity shop = openShop(coinPack());
        // Google Play answers paid, signed with a key the app is given as its Play key; the economy restarts as the
        // app starts it (initialize, then startup), so the store front takes the key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        play.setPaid(true);
        play.setSigningKey(keys.getPrivate());
        EconomyController.getInstance().reset();
        EconomyController.getInstance().initialize(SomethingApplication.getInstance());
        EconomyConfiguration.sharedConfiguration().setGooglePlayBase64EncodedPublicKey(
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        EconomyController.getInstance().startup(AppCredentials.SHARED_INSTANCE.getUserId(), null);
        assertTrue(Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));

        View cell = (View) showTab(shop, "coins", "500 coins").getParent();
        cell.findViewById(R.id.shop_cell_button).performClick();
        assertTrue(Draw2TestSupport.waitFor(() -> shadowOf(shop).getLastIntentSenderRequest() != null, 10000));
        InAppBillingStandIn.BuyResult answer = play.answerPurchaseScreen();
        String order = new JSONObject(answer.data.getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId");
        shadowOf(shop).callOnActivityResult(shadowOf(shop).getLastIntentSenderRequest().requestCode,
                answer.resultCode, answer.data);

        // The purchase is done once the server has taken its finish call.
        assertTrue(Draw2TestSupport.waitFor(() -> LocalStorage.getInstance().getTransactionRecord(order) != null
                && LocalStorage.getInstance().getTransactionRecord(order).getStatus() == TransactionRecord.Status.RECONCILED, 15000));
        assertTrue(Draw2TestSupport.waitFor(() -> "540".equals(shop.coinText.getText().toString()), 5000));
        assertEquals(540, coins());
        assertEquals(540, EconomyManager.getSharedManager().getVirtualBalance("soft"));
        // The server was asked once and granted once.
        JSONArray asked = (JSONArray) StandInServer.get("economy.calls.InAppPurchase.handle");
        int asks = 0;
        for (int i = 0; i < asked.length(); i++) {
            asks += order.equals(asked.getJSONObject(i).getJSONObject("purchase").getString("transaction_identifier")) ? 1 : 0;
        }
        assertEquals(1, asks);
        assertEquals(1, ((JSONArray) StandInServer.get("economy.purchases." + zid)).length());
    }

    @Test
    public void aSignOutWhileGooglePlayIsAskedForThePricesLeavesTheAppRunning() throws Exception {
        openShop(coinPack());
        boolean[] signedOut = {false};
        // A catalog refresh asks Google Play for its prices; the player signs out (LogoutTask's reset) before the answer.
        EconomyManager.getSharedManager().fetchCatalog(new GenericRequestListener() {
            public void onSuccess() {
                EconomyController.getInstance().reset();
                signedOut[0] = true;
            }

            public void onError(EconomyErrorCode code, String message) {
            }
        });
        assertTrue(Draw2TestSupport.waitFor(() -> signedOut[0], 10000));
        // The answer lands on the main thread within this second and finds the storage closed.
        Draw2TestSupport.waitFor(() -> false, 1000);
        assertFalse(EconomyController.getInstance().isStarted());
    }

    @Test
    public void anOfferWallCreditReachesTheShopAndItsEarnButtonOpensTheWall() throws Exception {
        // What the user earned on the offer wall and has not taken yet (the slot's vic, the user as sid).
        StandInServer.put("offerwall/balance/YOUR_OBRORIO_SOFT_ID/" + zid, 25);
        ShopActivity shop = openShop();

        assertTrue(Draw2TestSupport.waitFor(() -> coins() == 65, 15000));
        assertTrue(Draw2TestSupport.waitFor(() -> "65".equals(shop.coinText.getText().toString()), 5000));
        assertEquals(LanguageManager.getInstance().getStringById(R.string.package_offers, R.string.key_offers_reward_received),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.sm_toast_text)).getText().toString());
        assertEquals(0, ((Number) StandInServer.get("offerwall/balance/YOUR_OBRORIO_SOFT_ID/" + zid)).intValue());

        shop.selectTabByKey("coins");
        View[] earn = new View[1];
        assertTrue(Draw2TestSupport.waitFor(() -> (earn[0] = pageOf(shop).findViewById(R.id.shop_cell_button)) != null, 5000));
        assertEquals("Get free coins", ((TextView) ((View) earn[0].getParent()).findViewById(R.id.currency_pack_name)).getText().toString());
        earn[0].performClick();
        Intent wall = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(ObrorioOfferWall.class.getName(), wall.getComponent().getClassName());
        assertEquals("soft", wall.getStringExtra("currencyType"));
    }

    /** The view of the shop's current page. */
    private static View pageOf(ShopActivity shop) {
        Fragment page = (Fragment) shop.tabAdapter.instantiateItem(shop.pager, shop.pager.getCurrentItem());
        return page.getView() != null ? page.getView() : new View(shop);
    }

    /** The first view of this class under root. */
    static View findView(View root, Class<? extends View> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
