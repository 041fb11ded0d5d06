// Stand-in for the Millennial Media ad SDK's interstitial: fetches without a network and displays a plain full-screen dialog.
package com.millennialmedia.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class MMInterstitial implements MMAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private String mApid;
    private MMRequest mRequest;
    private RequestListener mListener;
    private boolean mAvailable;

    public MMInterstitial(Context context) {
        mContext = context;
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    public void setMMRequest(MMRequest request) {
        mRequest = request;
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    /** True once a fetch completed and the ad has not been displayed since. */
    public boolean isAdAvailable() {
        return mAvailable;
    }

    /** Answers on the main thread: completed when an ad id (apid) is set, failed otherwise. */
    public void fetch() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAvailable = !TextUtils.isEmpty(mApid);
                if (mListener == null) {
                    return;
                }
                if (mAvailable) {
                    mListener.requestCompleted(MMInterstitial.this);
                } else {
                    mListener.requestFailed(MMInterstitial.this, new Exception("no apid"));
                }
            }
        });
    }

    /**
     * Shows the fetched ad as a full-screen dialog with a plain view: the overlay is launched when
     * it shows and closed when it is dismissed. Without a fetched ad the request fails.
     */
    public void display() {
        if (!mAvailable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.requestFailed(MMInterstitial.this, new Exception("no ad available"));
                    }
                }
            });
            return;
        }
        mAvailable = false;
        // The overlay holds an empty view and closes only when the dialog is dismissed, for
        // example with Back, whereas the SDK shows the fetched ad with its own close control.
        Dialog overlay = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        overlay.setContentView(new View(mContext));
        overlay.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.MMAdOverlayLaunched(MMInterstitial.this);
                }
            }
        });
        overlay.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.MMAdOverlayClosed(MMInterstitial.this);
                }
            }
        });
        overlay.show();
    }
}
