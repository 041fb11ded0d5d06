package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.meldelix.sdk.zap.mraid.MRAIDWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @After
    public void tearDown() throws Exception {
        AdsTestSupport.stopAds();
    }

    /**
     * An MRAID interstitial is precached, shown in InterstitialActivity, and closed by the ad's own
     * mraid.close().
     */
    @Test
    public void mraidInterstitialIsPrecachedShownAndClosedByTheAd() throws Exception {
        AdsTestSupport.startAds();
        final String slot = AdsTestSupport.uniqueSlot("MOB_DS2_I12");
        AdsTestSupport.seedSlot(slot, "interstitial", AdsTestSupport.lineItem("RICH",
                AdsTestSupport.content("HTML", "<html><head></head><body>rich ad</body></html>")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<String>();
        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(activity, slot);
        ad.setDelegate(new RecordingInterstitialDelegate(events));

        // Precaching fills an MRAID adapter whose web view gets the HTML with the bridge script
        // added; loaded is awaited only after that page is reported finished.
        ad.precache();
        final MRAIDWebView webView = loadedMraidView((InterstitialController) ad);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("window.mraidbridge") && html.contains("rich ad"));
        AdsTestSupport.finishPage(webView);
        AdsTestSupport.waitFor("the ad to load", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("loaded " + slot);
            }
        });
        assertTrue(ad.isLoaded());

        // show does not display the ad by itself: it starts InterstitialActivity, which the test
        // must build from the recorded intent before displayed can arrive.
        ad.show();
        ActivityController<InterstitialActivity> shown = startedInterstitial(activity);
        AdsTestSupport.waitFor("the ad to be displayed", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("displayed " + slot);
            }
        });
        // The web view's grandparent is the activity's content frame, so the ad sits in one
        // wrapping view inside InterstitialActivity.
        assertEquals(webView.getParent().getParent(), shown.get().getWindow().getDecorView().findViewById(android.R.id.content));

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mraid://close");
        assertTrue(shown.get().isFinishing());
        // Finishing does not run the rest of the lifecycle here, so the activity is driven through
        // destroy before dismissed is awaited; after dismissal the ad no longer counts as loaded.
        shown.pause().stop().destroy();
        AdsTestSupport.waitFor("the ad to be dismissed", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("dismissed " + slot);
            }
        });
        assertFalse(ad.isLoaded());
    }

    /**
     * A prestitial shows only what precache loaded (here an image ad), and after one was shown its
     * slot skips loading for the prestitial load interval.
     */
    @Test
    public void prestitialShowsPrecachedImageAdThenSkipsWithinLoadInterval() throws Exception {
        AdsTestSupport.startAds();
        final String slot = AdsTestSupport.uniqueSlot("MOB_DS2_PRE");
        AdsTestSupport.seedSlot(slot, "prestitial", AdsTestSupport.lineItem("IMAGE",
                AdsTestSupport.content("URL", "https://static.example/prestitial.png")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<String>();
        PrestitialAd ad = MeldelixAdsManager.createPrestitialAd(activity, slot);
        ad.setDelegate(new RecordingPrestitialDelegate(events));

        // Before precache there is nothing to show, so showIfAvailable reports failedToDisplay at
        // once, as the first event.
        ad.showIfAvailable();
        assertEquals("failedToDisplay " + slot, events.get(0));

        ad.precache();
        // Here the adapter lands in the prestitial controller's mCreativeAdapter, and isLoaded is
        // checked right after finishPage without a wait.
        final PrestitialController controller = (PrestitialController) ad;
        AdsTestSupport.waitFor("the image creative", new Callable<Boolean>() {
            public Boolean call() {
                return controller.mCreativeAdapter != null;
            }
        });
        WebView webView = AdsTestSupport.field(controller.mCreativeAdapter, "mWebView");
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("https://static.example/prestitial.png"));
        AdsTestSupport.finishPage(webView);
        assertTrue(ad.isLoaded());

        ad.showIfAvailable();
        startedInterstitial(activity);
        AdsTestSupport.waitFor("the prestitial to be displayed", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("displayed " + slot);
            }
        });

        // A new prestitial for the same slot, made right after one was shown, falls within the
        // load interval: precache reports skippedLoad at once and loads nothing.
        PrestitialAd next = MeldelixAdsManager.createPrestitialAd(activity, slot);
        next.setDelegate(new RecordingPrestitialDelegate(events));
        next.precache();
        assertTrue(events.contains("skippedLoad " + slot));
        assertFalse(next.isLoaded());
    }

    /** A video interstitial is prepared while precaching, then shown in InterstitialActivity. */
    @Test
    public void videoInterstitialIsPreparedAndShown() throws Exception {
        AdsTestSupport.startAds();
        final String slot = AdsTestSupport.uniqueSlot("MOB_DS2_I12_VIDEO");
        String video = "https://static.example/ad.mp4";
        AdsTestSupport.seedSlot(slot, "interstitial", AdsTestSupport.lineItem("VIDEO", AdsTestSupport.content("URL", video)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the video URL with ShadowMediaPlayer as 15000 ms long with no preparation
        // delay, so the player can prepare it; the duration is checked on the video view below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(15000, 0));
        final List<String> events = new ArrayList<String>();
        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(activity, slot);
        ad.setDelegate(new RecordingInterstitialDelegate(events));

        ad.precache();
        AdsTestSupport.waitFor("the video to be prepared", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("loaded " + slot);
            }
        });
        ad.show();
        ActivityController<InterstitialActivity> shown = startedInterstitial(activity);
        AdsTestSupport.waitFor("the video to be displayed", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("displayed " + slot);
            }
        });
        // After display, the video view reports the registered duration and sits in a parent whose
        // context is the started InterstitialActivity.
        VideoCreativeAdapter adapter = (VideoCreativeAdapter) ((InterstitialController) ad).mCreativeAdapter;
        assertEquals(15000, adapter.mVideoView.getDuration());
        assertTrue(adapter.mVideoView.getParent() != null);
        assertEquals(shown.get(), ((android.view.View) adapter.mVideoView.getParent()).getContext());
    }

    /**
     * Waits until the adapter is an MRAID adapter whose web view exists and has had data loaded,
     * then returns that web view; each check guards the next from a failed cast or a null.
     */
    static MRAIDWebView loadedMraidView(final BaseInterstitialController controller) throws Exception {
        AdsTestSupport.waitFor("the MRAID content", new Callable<Boolean>() {
            public Boolean call() {
                return controller.mCreativeAdapter instanceof MRAIDCreativeAdapter
                        && ((MRAIDCreativeAdapter) controller.mCreativeAdapter).mWebView != null
                        && shadowOf(((MRAIDCreativeAdapter) controller.mCreativeAdapter).mWebView).getLastLoadDataWithBaseURL() != null;
            }
        });
        return ((MRAIDCreativeAdapter) controller.mCreativeAdapter).mWebView;
    }

    /** Starts the InterstitialActivity the SDK asked for, as Android would. */
    static ActivityController<InterstitialActivity> startedInterstitial(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, and building the
        // activity from it hands over whatever the SDK put in the intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
    }

    /**
     * Records each callback as its name followed by the slot; the credited flag is not recorded
     * and the volume is fixed at 1.
     */
    static final class RecordingInterstitialDelegate implements InterstitialAdDelegate {
        private final List<String> mEvents;

        RecordingInterstitialDelegate(List<String> events) {
            mEvents = events;
        }

        public float getVolumeForAd(String s) {
            return 1f;
        }

        public void onClickedAd(String s) {
            mEvents.add("clicked " + s);
        }

        public void onDismissedAd(String s, boolean credited) {
            mEvents.add("dismissed " + s);
        }

        public void onDisplayedAd(String s) {
            mEvents.add("displayed " + s);
        }

        public void onFailedToDisplayAd(String s) {
            mEvents.add("failedToDisplay " + s);
        }

        public void onFailedToLoadAd(String s) {
            mEvents.add("failedToLoad " + s);
        }

        public void onLoadedAd(String s) {
            mEvents.add("loaded " + s);
        }

        public void onSkippedAd(String s) {
            mEvents.add("skipped " + s);
        }
    }

    /**
     * Records each prestitial callback as its name followed by the slot; skippedLoad is kept apart
     * from skipped so the load-interval check can tell the two apart.
     */
    static final class RecordingPrestitialDelegate implements PrestitialAdDelegate {
        private final List<String> mEvents;

        RecordingPrestitialDelegate(List<String> events) {
            mEvents = events;
        }

        public void onSkippedAd(String s) {
            mEvents.add("skipped " + s);
        }

        public void onSkippedAdLoad(String s) {
            mEvents.add("skippedLoad " + s);
        }

        public void onDismissedAd(String s, boolean userClick) {
            mEvents.add("dismissed " + s);
        }

        public void onLoadedAd(String s) {
            mEvents.add("loaded " + s);
        }

        public void onFailedToLoadAd(String s) {
            mEvents.add("failedToLoad " + s);
        }

        public void onFailedToDisplayAd(String s) {
            mEvents.add("failedToDisplay " + s);
        }

        public void onDisplayedAd(String s) {
            mEvents.add("displayed " + s);
        }

        public float getVolumeForAd(String s) {
            return 1f;
        }
    }
}
