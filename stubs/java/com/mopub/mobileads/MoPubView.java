// Stand-in for the MoPub ad SDK's banner view: a plain view that answers loadAd without a network.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MoPubView$BannerAdListener mListener;
    private String mAdUnitId;
    private String mKeywords;
    private boolean mAutorefreshEnabled = true;
    private boolean mDestroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setBannerAdListener(MoPubView$BannerAdListener listener) {
        mListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        // The flag is only recorded: each loadAd answers once and nothing reloads later, while the
        // SDK refreshes an enabled banner on a timer.
        mAutorefreshEnabled = enabled;
    }

    /** Answers on the main thread: loaded when an ad unit id is set, failed otherwise. */
    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAdUnitId)) {
                    mListener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else {
                    mListener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
