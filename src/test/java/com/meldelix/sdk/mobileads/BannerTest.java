/*
 * Tests banners. A BannerView made for a slot and shown in an activity asks the server for that
 * slot. With an image line item, the controller queues an image creative whose web view gets the
 * image URL; once the page finishes, the banner reports loaded, then displayed, and holds the web
 * view as its child. A slot with no seeded ad reports failed and stays empty.
 * RecordingBannerDelegate turns each callback into a string such as "loaded <slot>" so tests can
 * wait on the events and check their order.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @After
    public void tearDown() throws Exception {
        AdsTestSupport.stopAds();
    }

    /** A banner in a zone asks the server for its slot, loads the image creative and shows it. */
    @Test
    public void bannerLoadsAndShowsImageAd() throws Exception {
        AdsTestSupport.startAds();
        final String slot = AdsTestSupport.uniqueSlot("MOB_DS2_BAN");
        AdsTestSupport.seedSlot(slot, "banner",
                AdsTestSupport.lineItem("IMAGE", AdsTestSupport.content("URL", "https://static.example/banner.png")));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerView bannerView = MeldelixAdsManager.createBannerView(activity, slot);
        final List<String> events = new ArrayList<String>();
        bannerView.setDelegate(new RecordingBannerDelegate(events));
        activity.setContentView(bannerView);
        // The waits below depend on the slot being requested once the view is reported shown.
        bannerView.onViewShown();

        // The controller is the banner's container delegate; its queued adapter stays null until
        // the creative arrives, which is what the first wait polls.
        final BannerController controller = (BannerController) bannerView.mAdContainerDelegate;
        AdsTestSupport.waitFor("the image creative to load", new Callable<Boolean>() {
            public Boolean call() {
                return controller.mQueuedCreativeAdapter != null;
            }
        });
        WebView webView = AdsTestSupport.field(controller.mQueuedCreativeAdapter, "mWebView");
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("https://static.example/banner.png"));
        // displayed is awaited only after the creative's page is reported finished.
        AdsTestSupport.finishPage(webView);

        AdsTestSupport.waitFor("the banner to be displayed", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("displayed " + slot);
            }
        });
        // loaded comes before displayed, so it is the first event recorded.
        assertEquals("loaded " + slot, events.get(0));
        // Once displayed, the creative's web view is the banner's first child.
        assertSame(webView, bannerView.getChildAt(0));
        assertTrue(AdsTestSupport.selectedSlots().contains(slot));
    }

    /** A slot the server has no ad for fails without showing anything. */
    @Test
    public void unfulfilledSlotReportsFailure() throws Exception {
        AdsTestSupport.startAds();
        // Nothing is seeded under this fresh name, so the server has no ad for the slot.
        final String slot = AdsTestSupport.uniqueSlot("MOB_DS2_BAN_EMPTY");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerView bannerView = MeldelixAdsManager.createBannerView(activity, slot);
        final List<String> events = new ArrayList<String>();
        bannerView.setDelegate(new RecordingBannerDelegate(events));
        activity.setContentView(bannerView);
        bannerView.onViewShown();

        AdsTestSupport.waitFor("the banner to fail", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("failed " + slot);
            }
        });
        // A failed banner adds no child view.
        assertEquals(0, bannerView.getChildCount());
    }

    /**
     * Records each callback as its name followed by the zone id, in call order; the volume is
     * fixed at 1.
     */
    static final class RecordingBannerDelegate implements BannerAdDelegate {
        private final List<String> mEvents;

        RecordingBannerDelegate(List<String> events) {
            mEvents = events;
        }

        public void onLoadedAd(String zoneId) {
            mEvents.add("loaded " + zoneId);
        }

        public void onClickedAd(String zoneId) {
            mEvents.add("clicked " + zoneId);
        }

        public void onDisplayedAd(String zoneId) {
            mEvents.add("displayed " + zoneId);
        }

        public void onFailedAd(String zoneId) {
            mEvents.add("failed " + zoneId);
        }

        public float getVolumeForExpandedBannerAd(String zoneId) {
            return 1f;
        }
    }
}
