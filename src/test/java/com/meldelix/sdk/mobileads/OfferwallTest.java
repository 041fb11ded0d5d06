/*
 * Covers an incentivized slot whose line item is an OFFERWALL creative for the obrorio provider:
 * the slot and an offer list are seeded on StandInServer, the slot is registered and cached, then
 * shown. After show, the IncentivizedController's creative adapter creates an
 * ObroRioOfferwallView. The test finds that view's WebView, checks the dispatch path and sid query
 * built from the content, and fetches that URL over HTTP to find the seeded offer in the returned
 * page. It then finishes the page, starts the interstitial and waits for DISPLAYED_AD. Finally it
 * uses the wall's button and the confirmation dialog to bring the controller back to IDLE.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.meldelix.standin.StandInServer;
import com.obrorio.android.ObroRioOfferwallView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {

    @After
    public void tearDown() throws Exception {
        AdsTestSupport.stopAds();
    }

    /**
     * An offerwall line item of a watch-to-earn slot shows ObroRio's offerwall for the user, loaded
     * from the offer wall's dispatch page; Done before any credit asks the user to confirm leaving.
     */
    @Test
    public void offerwallSlotShowsObroRioWallForTheUser() throws Exception {
        AdsTestSupport.startAds();
        final String slot = AdsTestSupport.uniqueSlot("MOB_DS2_OFFERS");
        JSONObject wall = new JSONObject().put("class", "thirdParty").put("vendorIntegrationCode", "vic-soft")
                .put("thirdPartyUserId", "user-7");
        JSONObject lineItem = AdsTestSupport.lineItem("OFFERWALL", wall);
        lineItem.getJSONArray("creatives").getJSONObject(0).put("providerId", "obrorio");
        // The slot is of type watch2earn, the incentivized kind registered below, with an explicit
        // 320 by 480 size and the offerwall line item as its only entry.
        StandInServer.put("ads/slot/" + slot, new JSONObject().put("type", "watch2earn").put("height", 480).put("width", 320)
                .put("lineItems", new JSONArray().put(lineItem)));
        // The offer list served to the wall's page; its name "Install a game" is what the fetched
        // page has to contain.
        StandInServer.put("offerwall/offers", new JSONArray().put(new JSONObject().put("name", "Install a game").put("amount", 20)));

        // The slot is registered before createIncentivizedAd, and isAvailable turning true is the
        // sign the ad was cached for it.
        MeldelixAdsManager.registerIncentivizedAdSlotNames(Collections.singletonList(slot), false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final IncentivizedAd ad = MeldelixAdsManager.createIncentivizedAd(activity, slot);
        AdsTestSupport.waitFor("the cached offerwall", new Callable<Boolean>() {
            public Boolean call() {
                return ad.isAvailable();
            }
        });
        assertTrue(ad.isOfferWall());

        ad.show();
        final IncentivizedController controller = (IncentivizedController) ad;
        AdsTestSupport.waitFor("the offerwall view", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The adapter and its mOfferwallView appear only some time after show, so both are
                // polled, the adapter first to avoid reading a field of null.
                return controller.mCreativeAdapter != null && AdsTestSupport.field(controller.mCreativeAdapter, "mOfferwallView") != null;
            }
        });
        ObroRioOfferwallView wallView = AdsTestSupport.field(controller.mCreativeAdapter, "mOfferwallView");
        WebView page = find(wallView, WebView.class);
        // The path ends in the vendorIntegrationCode and sid is the thirdPartyUserId from the
        // content: "vic-soft" gives "/dispatch/vic-soft" and "user-7" gives sid=user-7.
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/dispatch/vic-soft", url.getPath());
        assertEquals("user-7", url.getQueryParameter("sid"));
        // The WebView does not fetch the page here, so the same URL is read over HTTP to see what
        // it would show.
        assertTrue(fetch(url.toString()).contains("Install a game"));

        AdsTestSupport.finishPage(page);
        // The interstitial activity that show launched has to be started before the controller can
        // report DISPLAYED_AD.
        InterstitialTest.startedInterstitial(activity);
        AdsTestSupport.waitFor("the offerwall on screen", new Callable<Boolean>() {
            public Boolean call() {
                return controller.getDisplayState() == BaseInterstitialController$Interstitial$DisplayState.DISPLAYED_AD;
            }
        });

        // The first Button in depth-first order is the wall's leave button; with no credit earned
        // yet, a click opens a confirmation instead of closing at once.
        find(wallView, Button.class).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Only confirming with the positive button lets the controller return to IDLE.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AdsTestSupport.waitFor("the offerwall to close", new Callable<Boolean>() {
            public Boolean call() {
                return controller.getDisplayState() == BaseInterstitialController$Interstitial$DisplayState.IDLE;
            }
        });
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: view itself wins if it is of the type, otherwise the first match in
        // child order, with each child searched fully before the next. null comes back when
        // nothing matches, including a plain non-group view of another type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the web view would show: the page at the url, from the offer wall's server. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        try {
            // The \A delimiter matches only at input start, so next() returns the whole body as
            // one token; an empty body makes next throw NoSuchElementException. The stream is
            // closed in finally even then.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
