/*
 * Cocos2dx-based base for game screens that show one interstitial ad and then return to
 * MainActivity. onCreate routes the volume keys to the music stream, builds and precaches the ad
 * through the subclass hooks only when SMAdManager supports ads and the ads SDK has started, and
 * then sets the gameboard theme. Resume and pause are passed to the ad before the superclass runs,
 * and onDestroy releases it. showAd stamps a request id, a perf event id and a start time and logs
 * the attempt. The FullscreenAdListener callbacks log against that request id, and dismiss, skip
 * or a failure after a show attempt finish this activity and launch MainActivity.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class InterstitialAdActivity extends Cocos2dxActivity implements FullscreenAdListener {
    // used for analytics tracking
    private String mTrackRequestId; // generate a unique request id for our analytics tracking
    /**
     * Drawn from AnalyticsTracker.nextEventId in showAd; onFail and onPresentFullscreen queue
     * their perf events under it. It stays 0 until showAd runs.
     */
    private int mPerfTrackingPid = 0;

    private String mAdSlotName; // interstitial ad slot name, used for analytics tracking

    /**
     * Set only in showAd and never reset, so a failure reported before any show attempt neither
     * finishes this activity nor launches MainActivity.
     */
    private boolean mShouldFinishOnAdFail = false; // flag to make sure we don't finish the activity on exceptional cases
    private long mAttemptAdStartTime = 0; // start time when show interstitial ad is called
    private long mDisplayAdStartTime = 0; // start time when interstitial ad is displayed

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // the volume keys control the music stream while this activity is shown
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Unless both checks pass, mInterstitialAd stays null, the subclass hooks are never
        // called, and showAd, precacheAd and the lifecycle forwarding do nothing.
        if (SMAdManager.isSupported() && MeldelixAdsManager.wasStarted()) {
            mAdSlotName = getZadeInterstitialSlotName();
            mInterstitialAd = createZadeInterstitial();
            mInterstitialAd.precache();
        }

        setTheme(R.style.Theme_Something_Light_Gameboard);
    }

    @Override
    protected void onResume() {
        if (mInterstitialAd != null) {
            mInterstitialAd.onResumeActivity();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mInterstitialAd != null) {
            mInterstitialAd.onPauseActivity();
         }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            // Cleared after destroy so that later showAd or precacheAd calls skip the released ad.
            mInterstitialAd = null;
        }

        super.onDestroy();
    }

    /*
        Subclasses call this method to attempt to display their interstitial ads.  If an ad
        was created, it initializes the member variables used to track performance and
        sets a flag that will cause the activity to close if the attempt to show the
        ad fails.
     */
    protected void showAd() {
        if (mInterstitialAd != null) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();

            // Set before show() so that any failure reported for this attempt closes the screen.
            mShouldFinishOnAdFail = true;
            mPerfTrackingPid = tracker.nextEventId();
            mTrackRequestId = UUID.randomUUID().toString(); // generate an id for tracking
            mAttemptAdStartTime = System.currentTimeMillis();

            // The last argument is -1 for the attempt event; later events pass elapsed
            // milliseconds in that position.
            tracker.logCountFull("ad_tracking",
                    "attemptInterstitial",
                    "zade",
                    mTrackRequestId,
                    tracker.getCurrentPage(),
                    mAdSlotName,
                    "4.1.0",
                    -1);
            mInterstitialAd.show();
        }
    }

    // called when the interstitial is dismissed
    /**
     * Loads the interstitial ahead of showAd, where ads run.
     */
    protected void precacheAd() {
        // onCreate already precaches once, so this is for loading the ad again; it does nothing
        // when no ad was created.
        if (mInterstitialAd != null) {
            mInterstitialAd.precache();
        }
    }

    @Override
    public void onDismissFullscreen() {
        // log the request with dismiss status
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The elapsed time counts from display, so it measures how long the ad stayed on screen.
        tracker.logCountFull("ad_tracking",
                "dismissedInterstitial",
                "zade",
                mTrackRequestId,
                tracker.getCurrentPage(),
                mAdSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - mDisplayAdStartTime));

        // Clearing the id ends this request, and later events log a null id until showAd runs
        // again.
        mTrackRequestId = null;

        finish();

        // Called after finish, so this screen is already closing while MainActivity comes forward.
        launchMainActivity();
    }

    /**
     * Called once in onCreate, after getZadeInterstitialSlotName. The result must not be null,
     * because precache is called on it right away.
     */
    protected abstract InterstitialAd createZadeInterstitial();
    protected abstract String getZadeInterstitialSlotName();

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity in the task are
     * closed and it returns to the top, instead of a new copy being stacked on this screen.
     */
    protected void launchMainActivity() {
        final Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivityIntent);
    }
    //INTERSTITIAL NOTIFICATIONS
    //================================================================================

    @Override
    public void onFail() {
        // log the failed request
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The elapsed time counts from the attempt stamp set in showAd.
        tracker.logCountFull("ad_tracking",
                "failedInterstitial",
                "zade",
                mTrackRequestId,
                tracker.getCurrentPage(),
                mAdSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - mAttemptAdStartTime));

        mTrackRequestId = null;

        // Queued under the id drawn in showAd, which pairs this failure with its attempt.
        tracker.queuePerfEventById(mPerfTrackingPid, new String[]{"ad_load_failed"});

        // Without a prior showAd, the screen stays open and MainActivity is not launched.
        if (mShouldFinishOnAdFail) {
            finish();

            launchMainActivity();
        }
    }

    @Override
    public void onPresentFullscreen() {
        // update start time when interstitial is displayed, used for log ad interaction in onDismissFullscreen.
        mDisplayAdStartTime = System.currentTimeMillis();
        // log that the ad was displayed
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The elapsed time counts from the attempt to the display, which is the time the ad took
        // to appear.
        tracker.logCountFull("ad_tracking",
                "displayedInterstitial",
                "zade",
                mTrackRequestId,
                tracker.getCurrentPage(),
                mAdSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - mAttemptAdStartTime));
        // Pairs a successful display with the perf id drawn in showAd.
        tracker.queuePerfEventById(mPerfTrackingPid, new String[]{"ad_loaded"});
    }

    @Override
    public void onSkipped() {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.logCountFull("ad_tracking",
                "skippedInterstitial",
                "zade",
                mTrackRequestId,
                tracker.getCurrentPage(),
                mAdSlotName,
                "4.1.0",
                (int) (System.currentTimeMillis() - mAttemptAdStartTime));
        mTrackRequestId = null;

        // A skip always closes the screen and returns to MainActivity, with no check of
        // mShouldFinishOnAdFail.
        finish();

        launchMainActivity();
    }
}
