/*
 * Exercises the three cross-promotion formats, news tab, ticker and chiclets, in one activity,
 * against slots seeded with IMAGE line items that all promote the package GAME. Each format is
 * created through MeldelixAdsManager with a delegate that collects the loaded models, fetched, and
 * waited on until the delegate fires. The models are then checked against the seeded image URLs,
 * payload and localization. open() is checked twice: before installGame the news tab sends the
 * user to a redirect page, and after it the chiclet launches the game. Because installGame changes
 * the activity's package manager for the rest of the test, the steps must stay in this order.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.meldelix.sdk.mobileads.model.XPromoChicletModel;
import com.meldelix.sdk.mobileads.model.XPromoNewsTabModel;
import com.meldelix.sdk.mobileads.model.XPromoTickerModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XPromoTest {

    /**
     * The package name every promo's launchUrl points at; installGame registers it so
     * isAppInstalled and open can find it.
     */
    private static final String GAME = "com.meldelix.othergame";

    @After
    public void tearDown() throws Exception {
        AdsTestSupport.stopAds();
    }

    /**
     * The cross-promo news tab, ticker and chiclets load their promotions; open() launches a game
     * that is installed and otherwise sends the user to its redirect page.
     */
    @Test
    public void newsTabTickerAndChicletsLoadAndOpenGames() throws Exception {
        AdsTestSupport.startAds();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        String newsSlot = AdsTestSupport.uniqueSlot("XNEWS");
        JSONObject news = promo("https://static.example/news.png");
        // The xnewstab content's payload is a JSON string, not an object: autoRoll 5 comes back
        // from getAutoroll, and badging "on" comes back as getBadging true.
        news.getJSONArray("creatives").getJSONObject(0).getJSONArray("contents").put(new JSONObject().put("class", "xnewstab")
                .put("payload", new JSONObject().put("autoRoll", 5).put("badging", new JSONObject().put("badging", "on")).toString()));
        // The localization map is keyed by XPromoNewsTabModel.LocalizationKeys.TITLE and
        // getLocalizationMap must return "More games" under the same key.
        news.put("localizationMaps", new JSONArray().put(new JSONObject().put(XPromoNewsTabModel.LocalizationKeys.TITLE, "More games")));
        AdsTestSupport.seedSlot(newsSlot, "xnewstab", news);
        final List<XPromoNewsTabModel> newsModels = new ArrayList<XPromoNewsTabModel>();
        // The failure callbacks are empty, so a failed load shows up only as a wait that never
        // ends.
        XPromoNewsTab newsTab = MeldelixAdsManager.createXPromoNewsTab(activity, newsSlot, new XPromoNewsTabDelegate() {
            public void onFailedToLoadAd(String slot) {
            }

            public void onLoadedAd(XPromoNewsTabModel model) {
                newsModels.add(model);
            }
        });
        newsTab.fetch();
        AdsTestSupport.waitFor("the news tab", new Callable<Boolean>() {
            public Boolean call() {
                return !newsModels.isEmpty();
            }
        });
        XPromoNewsTabModel newsModel = newsModels.get(0);
        assertEquals("https://static.example/news.png", newsModel.getImageURL());
        assertEquals(5, newsModel.getAutoroll());
        assertTrue(newsModel.getBadging());
        assertEquals("More games", newsModel.getLocalizationMap().get(XPromoNewsTabModel.LocalizationKeys.TITLE));
        // Nothing is installed yet, so open() cannot launch GAME and starts a view of the redirect
        // page instead.
        assertFalse(newsTab.isAppInstalled());
        newsTab.open();
        assertEquals("https://www.obrorio.com/dispatch/redirect", shadowOf(activity).getNextStartedActivity().getDataString());

        String tickerSlot = AdsTestSupport.uniqueSlot("XTICKER");
        // seedSlot is given two promos here, and fetch(2) must deliver both, the second with GAME
        // as its launch URL.
        AdsTestSupport.seedSlot(tickerSlot, "xticker", promo("https://static.example/t1.png"), promo("https://static.example/t2.png"));
        final List<XPromoTickerModel> tickerModels = new ArrayList<XPromoTickerModel>();
        XPromoTicker ticker = MeldelixAdsManager.createXPromoTicker(activity, tickerSlot, new XPromoTickerDelegate() {
            public void onFailedToLoadAd(String slot) {
            }

            public void onLoadedAd(List<XPromoTickerModel> models) {
                tickerModels.addAll(models);
            }
        });
        ticker.fetch(2);
        AdsTestSupport.waitFor("the ticker", new Callable<Boolean>() {
            public Boolean call() {
                return !tickerModels.isEmpty();
            }
        });
        assertEquals(2, tickerModels.size());
        // getLaunchURL is the creative's launchUrl exactly as promo set it, the bare package name.
        assertEquals(GAME, tickerModels.get(1).getLaunchURL());

        // Installing before the chiclets are fetched makes isAppInstalled true and turns open into
        // a launch of the game instead of a redirect.
        installGame(activity);
        String chicletSlot = AdsTestSupport.uniqueSlot("XCHICLETS");
        AdsTestSupport.seedSlot(chicletSlot, "xchiclets", promo("https://static.example/c1.png"));
        final List<XPromoChicletModel> chiclets = new ArrayList<XPromoChicletModel>();
        XPromoChiclets chicletsAd = MeldelixAdsManager.createXPromoChiclets(activity, chicletSlot, new XPromoChicletsDelegate() {
            public void onFailedToLoadAd(String slot) {
            }

            public void onLoadedAd(List<XPromoChicletModel> models) {
                chiclets.addAll(models);
            }
        });
        chicletsAd.fetch(1);
        AdsTestSupport.waitFor("the chiclets", new Callable<Boolean>() {
            public Boolean call() {
                return !chiclets.isEmpty();
            }
        });
        assertEquals("https://static.example/c1.png", chiclets.get(0).getImageURL());
        assertTrue(chicletsAd.isAppInstalled(chiclets.get(0)));
        chicletsAd.open(chiclets.get(0));
        // The launch intent's component names GAME's package, resolved through the launcher entry
        // installGame added.
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    private static JSONObject promo(String imageUrl) throws Exception {
        // One IMAGE line item showing imageUrl, whose first creative's launchUrl is GAME and whose
        // targetGameName is set; callers may append contents or fields to what it returns.
        JSONObject lineItem = AdsTestSupport.lineItem("IMAGE", AdsTestSupport.content("URL", imageUrl));
        lineItem.getJSONArray("creatives").getJSONObject(0).put("launchUrl", GAME);
        return lineItem.put("targetGameName", "Other Game");
    }

    /** Installs the promoted game, with a launcher activity, on the device. */
    private static void installGame(Activity activity) {
        // Both registrations are needed: installPackage makes GAME known as installed, and the
        // resolve info lets a MAIN/LAUNCHER intent for GAME resolve to GAME.Main so it can be
        // launched.
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        shadowOf(activity.getPackageManager()).installPackage(game);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = GAME;
        info.activityInfo.name = GAME + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
    }
}
