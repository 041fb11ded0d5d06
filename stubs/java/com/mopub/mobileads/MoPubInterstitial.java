// Stand-in for the MoPub ad SDK's interstitial: answers load and show without a network or screen.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubInterstitial {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final String mAdUnitId;
    private MoPubInterstitial$InterstitialAdListener mListener;
    private String mKeywords;
    private boolean mReady;
    private boolean mDestroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(MoPubInterstitial$InterstitialAdListener listener) {
        mListener = listener;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    /** Answers on the main thread: loaded when an ad unit id is set, failed otherwise. */
    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                mReady = !TextUtils.isEmpty(mAdUnitId);
                if (mReady) {
                    mListener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
            }
        });
    }

    /** Shows a loaded ad, or fails when none was loaded. */
    public boolean show() {
        final boolean ready = mReady;
        post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    // Nothing appears on screen and onInterstitialDismissed is never called,
                    // unlike the SDK, which calls it when the user closes the shown ad, so code
                    // that resumes only on dismissal keeps waiting.
                    mListener.onInterstitialShown(MoPubInterstitial.this);
                } else {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
        return ready;
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void post(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    runnable.run();
                }
            }
        });
    }
}
