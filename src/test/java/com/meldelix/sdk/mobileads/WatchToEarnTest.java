package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.meldelix.sdk.zap.adengine.PendingCreditStorage;
import com.meldelix.sdk.zap.model.IncentivizedCredit;
import com.meldelix.sdk.zap.mraid.MRAIDWebView;
import com.meldelix.standin.StandInServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchToEarnTest {

    @After
    public void tearDown() throws Exception {
        AdsTestSupport.stopAds();
    }

    /**
     * Watch-to-earn: the registered slot is cached, shown, and the ad's mraid_ext.credit() queues
     * the credit, which reaches the app's delegate until the app reports it processed.
     */
    @Test
    public void creditFromWatchedAdReachesAppUntilProcessed() throws Exception {
        AdsTestSupport.startAds();
        // The list is synchronized because processCredit may be called on another thread while the
        // test polls it.
        final List<IncentivizedCredit> credits = Collections.synchronizedList(new ArrayList<IncentivizedCredit>());
        MeldelixAdsManager.setAdsDelegate(new AdsDelegate() {
            public void processCredit(IncentivizedCredit credit) {
                credits.add(credit);
            }
        });
        final String slot = AdsTestSupport.uniqueSlot("MOB_DS2_W2E");
        JSONObject lineItem = AdsTestSupport.lineItem("RICH",
                AdsTestSupport.content("HTML", "<html><head></head><body><script>mraid_ext.start();</script></body></html>"));
        // toastDuration 0: the congrats toast needs a toast view, which Robolectric's Toast does not make.
        StandInServer.put("ads/slot/" + slot, new JSONObject().put("type", "watch2earn").put("height", 480).put("width", 320)
                .put("toastDuration", 0).put("w2eRewardClaim", "claim-" + slot).put("w2eRewardClaimSignature", "signed")
                .put("w2eRewards", new JSONArray().put(new JSONObject().put("type", "coins").put("value", "5")))
                .put("w2eLocalizationMaps", new JSONArray().put(new JSONObject().put("congratsMsg", "You earned 5 coins")))
                .put("lineItems", new JSONArray().put(lineItem)));

        // Registration comes before creation, and isAvailable turning true is the sign the slot's
        // ad was cached.
        MeldelixAdsManager.registerIncentivizedAdSlotNames(Collections.singletonList(slot), false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final IncentivizedAd ad = MeldelixAdsManager.createIncentivizedAd(activity, slot);
        AdsTestSupport.waitFor("the cached ad", new Callable<Boolean>() {
            public Boolean call() {
                return ad.isAvailable();
            }
        });
        // The reward is the slot's single w2eRewards entry, coins with value "5", which is kept as
        // a string.
        assertEquals("5", ad.getReward().getValue());

        ad.show();
        // loadedMraidView hands back the controller's MRAID web view once loaded; the page is then
        // finished by hand before any bridge command is sent.
        MRAIDWebView webView = InterstitialTest.loadedMraidView((IncentivizedController) ad);
        AdsTestSupport.finishPage(webView);
        // The seeded HTML calls mraid_ext.start(); the test sends the same command straight to the
        // client, then starts the interstitial before crediting.
        MraidBridgeTest.command(webView, "mraidext://start");
        InterstitialTest.startedInterstitial(activity);
        // The command carries the provider's payload and signature, while the credit that reaches
        // the app carries the slot's w2eRewardClaim, "claim-" followed by the slot name.
        MraidBridgeTest.command(webView, "mraidext://credit?payload=provider-payload&signature=provider-signature");

        AdsTestSupport.waitFor("the credit to reach the app", new Callable<Boolean>() {
            public Boolean call() {
                return !credits.isEmpty();
            }
        });
        IncentivizedCredit credit = credits.get(0);
        assertEquals("claim-" + slot, credit.getRewardClaim());
        assertEquals(slot, credit.getAdSlotName());
        // Handing the credit to the delegate does not take it out of storage: it stays pending
        // until the app reports it processed.
        assertTrue(pendingClaims().contains("claim-" + slot));

        // Removal after onProcessedCredit is not immediate, so the test polls the storage rather
        // than asserting at once.
        MeldelixAdsManager.onProcessedCredit(credit);
        AdsTestSupport.waitFor("the credit to be removed", new Callable<Boolean>() {
            public Boolean call() {
                return !pendingClaims().contains("claim-" + slot);
            }
        });
    }

    /**
     * A watch-to-earn ad served in a slot that only its creative's overrides make watch2earn: the
     * override's reward and claim reach the cached ad.
     */
    @Test
    public void creativeOverrideMakesSlotWatchToEarn() throws Exception {
        AdsTestSupport.startAds();
        final String slot = AdsTestSupport.uniqueSlot("MOB_DS2_W2E_OVR");
        JSONObject lineItem = AdsTestSupport.lineItem("RICH",
                AdsTestSupport.content("HTML", "<html><head></head><body>w2e</body></html>"));
        // The slot itself is seeded as a plain interstitial, so the watch2earn type, the claim and
        // the reward all have to come from these creative overrides.
        lineItem.getJSONArray("creatives").getJSONObject(0).put("adSlotOverrides", new JSONObject().put("type", "watch2earn")
                .put("w2eRewardClaim", "claim-" + slot).put("w2eRewardClaimSignature", "signed")
                .put("w2eRewards", new JSONArray().put(new JSONObject().put("type", "coins").put("value", "5"))));
        AdsTestSupport.seedSlot(slot, "interstitial", lineItem);

        MeldelixAdsManager.registerIncentivizedAdSlotNames(Collections.singletonList(slot), false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final IncentivizedAd ad = MeldelixAdsManager.createIncentivizedAd(activity, slot);
        AdsTestSupport.waitFor("the cached ad", new Callable<Boolean>() {
            public Boolean call() {
                return ad.isAvailable();
            }
        });
        // The cached ad's reward value "5" can only have come from the override's w2eRewards
        // entry.
        assertEquals("5", ad.getReward().getValue());
    }

    static List<String> pendingClaims() {
        // Gathers the reward claim of every credit in the shared PendingCreditStorage of the
        // Robolectric application; an empty store gives an empty list.
        List<String> claims = new ArrayList<String>();
        for (IncentivizedCredit credit : PendingCreditStorage.getSharedStorage(RuntimeEnvironment.getApplication()).getPendingCredits()) {
            claims.add(credit.getRewardClaim());
        }
        return claims;
    }
}
