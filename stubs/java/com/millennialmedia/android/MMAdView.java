// Stand-in for the Millennial Media ad SDK's banner view: a plain view that answers getAd without a network.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mApid;
    private MMRequest mRequest;
    private RequestListener mListener;
    private int mAdWidth;
    private int mAdHeight;

    public MMAdView(Context context) {
        super(context);
        // A tap on the ad is reported to the listener.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onSingleTap(MMAdView.this);
                }
            }
        });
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

    /** The ad's size in dp. */
    public void setWidth(int width) {
        mAdWidth = width;
    }

    public void setHeight(int height) {
        mAdHeight = height;
    }

    /** Answers on the main thread: completed when an ad id (apid) is set, failed otherwise. */
    public void getAd() {
        // Nothing is requested or drawn, and the size given to setWidth and setHeight is never
        // read, unlike the SDK, which loads and shows a real ad of that size.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mApid)) {
                    mListener.requestFailed(MMAdView.this, new Exception("no apid"));
                } else {
                    mListener.requestCompleted(MMAdView.this);
                }
            }
        });
    }
}
