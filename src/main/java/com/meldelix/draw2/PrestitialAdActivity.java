/*
 * Base for screens that show a prestitial ad. onCreate builds the ad through subclass hooks when
 * ads are supported and the SDK has started, attaches a PrestitialAdListener and precaches the ad.
 * When the listener reports a load, showWhenReady shows a loading message and posts a
 * PrestitialShowTask on the main looper after a delay chosen by the ds2_prestitial_delay
 * experiment. The package-private tracking fields are shared with that listener and show task,
 * which log analytics against them. paused is set on the first pause and never reset, so isAdReady
 * stays false from then on.
 */
package com.meldelix.draw2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

public abstract class PrestitialAdActivity extends BaseActivity {
    protected PrestitialAd prestitialAd;

    String trackRequestId; // generate a unique request id for our analytics tracking.
    String adSlotName; // ad slot name, used for analytics tracking

    long attemptAdStartTime = 0; // start time when show ad is called
    long displayAdStartTime = 0; // start time when ad is displayed

    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (SMAdManager.isSupported() && MeldelixAdsManager.wasStarted()) {
            prestitialAd = createPrestitial();
            adSlotName = getPrestitialSlotName();
            // createPrestitial may return null; then no listener is attached, nothing is precached
            // and isAdReady stays false.
            if (prestitialAd != null) {
                prestitialAd.setDelegate(new PrestitialAdListener(this));
                prestitialAd.precache();
            }
        }
    }

    protected abstract PrestitialAd createPrestitial();
    protected abstract String getPrestitialSlotName();

    //******************************
    // Activity Lifecycle Callbacks
    //******************************

    @Override
    protected void onResume() {
        // SomethingApplication is told about resumes and pauses even when there is no ad.
        SomethingApplication.onActivityResumed(this);
        if (prestitialAd != null) {
            prestitialAd.onResumeActivity();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        SomethingApplication.onActivityPaused();
        if (prestitialAd != null) {
            // Hiding the message and marking paused means a pending PrestitialShowTask finds
            // isAdReady false when it runs and does not show the ad.
            hideProgress();
            paused = true;
            prestitialAd.onPauseActivity();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (prestitialAd != null) {
            prestitialAd.destroy();
            prestitialAd = null;
        }

        super.onDestroy();
    }

    /**
     * The prestitial was shown or failed: the loading message goes and the ad is let go.
     */
    protected void onPrestitialFinished() {
        // Destroying and clearing the ad makes isAdReady false, so a later load callback cannot
        // show it again.
        hideProgress();
        if (prestitialAd != null) {
            prestitialAd.destroy();
            prestitialAd = null;
        }
    }

    protected boolean isAdReady() {
        return prestitialAd != null && !paused;
    }

    protected void showWhenReady() {
        if (isAdReady()) {
            setProgressMessage(getString(R.string.key_app_loading));
            Handler handler = new Handler(Looper.getMainLooper());
            // The task runs on the main thread and checks isAdReady again when it runs, since the
            // activity may have paused in the meantime.
            handler.postDelayed(new PrestitialShowTask(this), getDelayMillis());
        }
    }

    private int getDelayMillis() {
        int delayMillis = 0;
        // Variants 0 to 2 wait 2000 ms, 3 waits 1500, 4 waits 1000 and 5 waits 500. Any other
        // value keeps 0, so the show task is posted with no delay.
        switch (ExperimentVariantManager.getInstance().getVariant("ds2_prestitial_delay")) {
            case 0:
            case 1:
            case 2:
                delayMillis = 2000;
                break;
            case 3:
                delayMillis = 1500;
                break;
            case 4:
                delayMillis = 1000;
                break;
            case 5:
                delayMillis = 500;
                break;
        }
        return delayMillis;
    }
}
