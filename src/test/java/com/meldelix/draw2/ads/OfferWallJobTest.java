/*
 * Starts the main screen with a seeded economy, opens the shop, and lets the shop's earn-coins
 * choice start the offer wall. The first test puts a 25-coin balance on the server, backs out of
 * the wall and hands its result to the shop by hand. It then waits for the coin bar and the
 * inventory to read 40 + 25 = 65, and for the server balance to drop to 0. The second test has the
 * wall's web view meet a store link that no activity can open, and checks that the wall stays
 * open.
 */
package com.meldelix.draw2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.shop.ShopActivity;
import com.meldelix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The shop's offer wall: coins the user earns there are taken from the wall's server and credited. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallJobTest {

    @Test
    public void coinsEarnedOnTheOfferWallAreCreditedWhenTheUserComesBack() throws Exception {
        StandInServer.ensureStarted();
        String zid = "ow" + System.nanoTime();
        // Starts the user with 40 soft coins, the base of the 65 expected below.
        Draw2TestSupport.seedEconomy(zid, 40, 0, new String[0]);
        // The wall's server lets a balance answer be reused for one second.
        StandInServer.put("offerwall/secondsValid", 1);
        MainActivity main = Draw2TestSupport.startMain(zid, "olive");
        // The shop is opened only once the economy has started.
        assertTrue("economy started", Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));
        main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_shop_button).performClick();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, Draw2TestSupport.nextStartedActivity(5000)).setup().get();

        // The shop's earn-coins choice (its currency tab's earn button) opens the wall for the signed-in user.
        shop.onResult("soft");
        // The shop's choice starts the wall, the next activity in the queue.
        Intent open = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(ObrorioOfferWall.class.getName(), open.getComponent().getClassName());
        ActivityController<ObrorioOfferWall> wall = Robolectric.buildActivity(ObrorioOfferWall.class, open).setup();
        WebView page = (WebView) wall.get().findViewById(R.id.obrorio_offer_wall_webview);
        // The URL must begin with the wall's address and carry the user's id as sid; the message
        // prints the URL.
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith("https://www.obrorio.com/dispatch/YOUR_OBRORIO_SOFT_ID?sid=" + zid));

        // The user completes an offer worth 25 coins, then goes back: the shop gets the result the wall finished with.
        StandInServer.seedObrorioBalance("YOUR_OBRORIO_SOFT_ID", zid, 25);
        // Waits just past the one second for which a balance answer may be reused, so the 25 is
        // read fresh.
        Thread.sleep(1100);
        wall.get().onBackPressed();
        ShadowActivity finished = shadowOf(wall.get());
        assertTrue(wall.get().isFinishing());
        // Delivered by hand, with the intent the shop started the wall with as the request.
        shadowOf(shop).receiveResult(open, finished.getResultCode(), finished.getResultIntent());
        // Takes the wall through pause, stop and destroy, as leaving it would.
        wall.pause().stop().destroy();

        assertTrue("no credit", Draw2TestSupport.waitFor(
                () -> "65".equals(((TextView) shop.findViewById(R.id.currency_bar_coin_text)).getText().toString()), 20000));
        // 40 seeded plus 25 earned.
        assertEquals(65, SomethingApplication.getDataManager().getCurrentInventoryModel().getQuantityOfCurrency("soft"));
        // The server balance is drawn down to 0 once the coins are credited.
        assertEquals(0, StandInServer.get("offerwall/balance/YOUR_OBRORIO_SOFT_ID/" + zid));
    }

    @Test
    public void anOfferLinkThatNoAppOnTheDeviceOpensLeavesTheWallOpen() throws Exception {
        StandInServer.ensureStarted();
        String zid = "ow" + System.nanoTime();
        Draw2TestSupport.seedEconomy(zid, 40, 0, new String[0]);
        MainActivity main = Draw2TestSupport.startMain(zid, "otto");
        assertTrue("economy started", Draw2TestSupport.waitFor(() -> EconomyController.getInstance().isStarted(), 20000));
        main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_shop_button).performClick();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, Draw2TestSupport.nextStartedActivity(5000)).setup().get();
        shop.onResult("soft");
        ObrorioOfferWall wall = Robolectric.buildActivity(ObrorioOfferWall.class, Draw2TestSupport.nextStartedActivity(5000)).setup().get();
        WebView page = (WebView) wall.findViewById(R.id.obrorio_offer_wall_webview);

        // The offer links to an app's store page, and no app on the device opens such a link.
        shadowOf(SomethingApplication.getInstance()).checkActivities(true);
        // The client returns true, taking the link over instead of loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.offer"));
        assertFalse(wall.isFinishing());
    }
}
