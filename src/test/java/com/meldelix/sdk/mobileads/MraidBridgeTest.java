package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meldelix.sdk.zap.mraid.MRAIDWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MraidBridgeTest {

    @After
    public void tearDown() throws Exception {
        AdsTestSupport.stopAds();
    }

    /**
     * An in-line MRAID banner: mraid.open opens the browser, mraid.expand moves the ad full screen,
     * and mraid.close collapses it back into the banner.
     */
    @Test
    public void inlineAdOpensExpandsAndCollapses() throws Exception {
        AdsTestSupport.startAds();
        final String slot = AdsTestSupport.uniqueSlot("MOB_DS2_BAN_RICH");
        AdsTestSupport.seedSlot(slot, "banner", AdsTestSupport.lineItem("RICH",
                AdsTestSupport.content("HTML", "<html><head></head><body>rich banner</body></html>")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerView bannerView = MeldelixAdsManager.createBannerView(activity, slot);
        final List<String> events = new ArrayList<String>();
        bannerView.setDelegate(new BannerTest.RecordingBannerDelegate(events));
        activity.setContentView(bannerView);
        bannerView.onViewShown();

        final BannerController controller = (BannerController) bannerView.mAdContainerDelegate;
        AdsTestSupport.waitFor("the MRAID content", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter sits in mQueuedCreativeAdapter until the banner displays it. A
                // non-null last loadDataWithBaseURL on its web view shows the HTML has been handed
                // over, so finishPage below only runs after that.
                return controller.mQueuedCreativeAdapter instanceof MRAIDCreativeAdapter
                        && shadowOf(((MRAIDCreativeAdapter) controller.mQueuedCreativeAdapter).mWebView).getLastLoadDataWithBaseURL() != null;
            }
        });
        final MRAIDCreativeAdapter adapter = (MRAIDCreativeAdapter) controller.mQueuedCreativeAdapter;
        MRAIDWebView webView = adapter.mWebView;
        // The page does not finish loading on its own under Robolectric, so it is finished by
        // hand; the displayed event is waited for only after this.
        AdsTestSupport.finishPage(webView);
        AdsTestSupport.waitFor("the banner to be displayed", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("displayed " + slot);
            }
        });
        // Before any command the state is Default, the inline state that close must later return
        // the ad to.
        assertEquals(MRAIDWebView.ViewState.Default, webView.getViewState());

        // The url parameter arrives percent-encoded and the browser intent must carry it decoded;
        // opening also has to be reported to the delegate as a click on the slot.
        command(webView, "mraid://open?url=https%3A%2F%2Fwww.obrorio.com%2Foffer");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.obrorio.com/offer", browser.getDataString());
        assertTrue(events.contains("clicked " + slot));

        // expand does not resize in place: it starts an activity, and building
        // InterstitialActivity from that intent is what moves the web view full screen.
        command(webView, "mraid://expand");
        Intent expand = shadowOf(activity).getNextStartedActivity();
        ActivityController<InterstitialActivity> expanded = Robolectric.buildActivity(InterstitialActivity.class, expand).setup();
        // The web view's context must be a MutableContextWrapper whose base is now the expanded
        // activity; any other context makes the expected value null and the assertion fails.
        assertSame(expanded.get(), webView.getContext() instanceof android.content.MutableContextWrapper
                ? ((android.content.MutableContextWrapper) webView.getContext()).getBaseContext() : null);
        assertEquals(MRAIDWebView.ViewState.Expanded, webView.getViewState());

        // close finishes the expanded activity, and the adapter then holds a different
        // MRAIDWebView attached directly to the banner rather than the one that was expanded.
        command(webView, "mraid://close");
        assertTrue(expanded.get().isFinishing());
        MRAIDWebView inline = adapter.mWebView;
        assertNotSame(webView, inline);
        assertSame(bannerView, inline.getParent());
    }

    /**
     * An ad with internal features asks for contact photos without naming any contact: the bridge
     * answers the command instead of failing inside the web view's callback.
     */
    @Test
    public void contactPhotosWithoutIdsIsHandled() throws Exception {
        AdsTestSupport.startAds();
        String slot = AdsTestSupport.uniqueSlot("MOB_DS2_BAN_INT");
        JSONObject lineItem = AdsTestSupport.lineItem("RICH",
                AdsTestSupport.content("HTML", "<html><head></head><body>internal banner</body></html>"));
        // The flag puts the creative in the internal-features case; the command below names a
        // callbackId but no contact ids at all.
        lineItem.getJSONArray("creatives").getJSONObject(0).put("internalFeaturesAccess", true);
        AdsTestSupport.seedSlot(slot, "banner", lineItem);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView bannerView = MeldelixAdsManager.createBannerView(activity, slot);
        activity.setContentView(bannerView);
        bannerView.onViewShown();

        final BannerController controller = (BannerController) bannerView.mAdContainerDelegate;
        AdsTestSupport.waitFor("the MRAID content", new Callable<Boolean>() {
            public Boolean call() {
                return controller.mQueuedCreativeAdapter instanceof MRAIDCreativeAdapter
                        && shadowOf(((MRAIDCreativeAdapter) controller.mQueuedCreativeAdapter).mWebView).getLastLoadDataWithBaseURL() != null;
            }
        });
        MRAIDWebView webView = ((MRAIDCreativeAdapter) controller.mQueuedCreativeAdapter).mWebView;
        AdsTestSupport.finishPage(webView);

        // The only check is the assertTrue inside command: the client must claim the url and
        // return normally instead of throwing from within shouldOverrideUrlLoading.
        command(webView, "mraidinternal://getcontactphotos?callbackId=photos1");
    }

    /** What the page's bridge script does: navigate to the command's url. */
    static void command(MRAIDWebView webView, String url) {
        // A true result means the client consumed the url as a bridge command instead of letting
        // the web view navigate to it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }
}
