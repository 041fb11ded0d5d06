/*
 * Base for screens that show one interstitial ad. onCreate builds the ad through the subclass
 * hooks, and precaches it, only when SMAdManager supports ads and the ads SDK has started. Resume
 * and pause are passed to the ad before the superclass runs, and onDestroy releases it. showAd
 * stamps a request id, a perf event id and a start time, then logs the attempt. The
 * FullscreenAdListener callbacks log displayed, dismissed, skipped or failed events against that
 * same request id with elapsed milliseconds. Dismiss and skip always finish the activity, and
 * failure finishes it only after a show was attempted.
 */
package com.meldelix.draw2;

import android.os.Bundle;

import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.ui.settings.SettingsSharingActivity;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

import java.util.UUID;

/**
 * A base activity used to create interstitial ad activities. Also handles forwarding of activity lifecycle
 * events to the interstitial ad.
 *
 */
public abstract class InterstitialActivity extends SettingsSharingActivity implements FullscreenAdListener {
    private static final String TAG4 = InterstitialActivity.class.getSimpleName();

    // used for analytics tracking
    private String trackRequestId; // generate a unique request id for our analytics tracking
    /**
     * Drawn from AnalyticsTracker.nextEventId in showAd. onFail and onPresentFullscreen queue
     * their perf events under this id, and it stays 0 until showAd runs.
     */
    private int perfTrackingPid = 0;

    private String adSlotName; // interstitial ad slot name, used for analytics tracking

    /**
     * Set only in showAd and never reset, so a failure reported before any show attempt leaves the
     * activity open.
     */
    private boolean shouldFinishOnAdFail = false; // flag to make sure we don't finish the activity on exceptional cases
    private long attemptAdStartTime = 0; // start time when show interstitial ad is called
    private long displayAdStartTime = 0; // start time when interstitial ad is displayed

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Unless both checks pass, interstitialAd stays null, the subclass hooks are never called,
        // and every later ad call in this class does nothing.
        if (SMAdManager.isSupported() && MeldelixAdsManager.wasStarted()) {
            adSlotName = getZadeInterstitialSlotName();
            interstitialAd = createZadeInterstitial();
            interstitialAd.precache();
        }
    }

    /*
     * Activity Lifecycle Callbacks
     */

    @Override
    protected void onResume() {
        if (interstitialAd != null) {
            interstitialAd.onResumeActivity();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (interstitialAd != null) {
            interstitialAd.onPauseActivity();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            // Cleared after destroy so that a later showAd or lifecycle call skips the released
            // ad.
            interstitialAd.destroy();
            interstitialAd = null;
        }

        super.onDestroy();
    }

    protected void showAd() {
        if (interstitialAd != null) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();

            // Set before show() so that any failure reported for this attempt closes the activity.
            shouldFinishOnAdFail = true;
            perfTrackingPid = tracker.nextEventId();
            trackRequestId = UUID.randomUUID().toString(); // generate an id for tracking
            attemptAdStartTime = System.currentTimeMillis();

            // The last argument is -1 for the attempt event; later events pass elapsed
            // milliseconds in that position.
            tracker.logCountFull("ad_tracking",
                    "attemptInterstitial",
                    "zade",
                    trackRequestId,
                    tracker.getCurrentPage(),
                    adSlotName,
                    "4.1.0",
                    -1);
            interstitialAd.show();
        }
    }

    /**
     * Called once in onCreate, after getZadeInterstitialSlotName. The result must not be null,
     * because precache is called on it right away.
     */
    protected abstract InterstitialAd createZadeInterstitial();

    // called when the interstitial is dismissed
    @Override
    public void onDismissFullscreen() {
        // log the request with dismiss status
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The elapsed time here counts from display, not from the attempt, so it measures how long
        // the ad stayed on screen.
        tracker.logCountFull("ad_tracking",
                "dismissedInterstitial",
                "zade",
                trackRequestId,
                tracker.getCurrentPage(),
                adSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - displayAdStartTime));

        // Clearing the id ends this request, and any later event logs a null id until showAd runs
        // again.
        trackRequestId = null;

        finish();
    }

    //INTERSTITIAL NOTIFICATIONS
    //================================================================================

    @Override
    public void onFail() {
        // log the failed request
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.logCountFull("ad_tracking",
                "failedInterstitial",
                "zade",
                trackRequestId,
                tracker.getCurrentPage(),
                adSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - attemptAdStartTime));

        trackRequestId = null;

        // Queued under the id drawn in showAd, which pairs this failure with its attempt.
        tracker.queuePerfEventById(perfTrackingPid, new String[]{"ad_load_failed"});

        // If the failure comes before any showAd call, the activity stays open.
        if (shouldFinishOnAdFail) {
            finish();
        }
    }

    @Override
    public void onPresentFullscreen() {
        // update start time when interstitial is displayed, used for log ad interaction in onDismissFullscreen.
        displayAdStartTime = System.currentTimeMillis();
        // log that the ad was displayed
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The elapsed time counts from the attempt to the display, which is the time the ad took
        // to appear.
        tracker.logCountFull("ad_tracking",
                "displayedInterstitial",
                "zade",
                trackRequestId,
                tracker.getCurrentPage(),
                adSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - attemptAdStartTime));
        // Pairs a successful display with the perf id drawn in showAd.
        tracker.queuePerfEventById(perfTrackingPid, new String[]{"ad_loaded"});
    }

    @Override
    public void onSkipped() {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // Logged with the time since the attempt, as in onFail.
        tracker.logCountFull("ad_tracking",
                "skippedInterstitial",
                "zade",
                trackRequestId,
                tracker.getCurrentPage(),
                adSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - attemptAdStartTime));

        trackRequestId = null;

        // A skipped ad always closes the activity, with no check of shouldFinishOnAdFail.
        finish();
    }

    /**
     * Read once in onCreate, before the ad is created, and logged with every event.
     */
    protected abstract String getZadeInterstitialSlotName();
}
