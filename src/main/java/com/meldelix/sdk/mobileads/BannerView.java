/*
 * Hosts a banner ad's content view inside a RelativeLayout and relays visibility changes to the
 * wrapped BannerAd and to a container delegate. After construction, initialize must run: it stores
 * the ad and delegate and registers a screen broadcast receiver, and the forwarding methods and
 * visibility callbacks dereference those fields. Visibility signals come from window visibility
 * changes, screen-off and user-present broadcasts, and explicit onViewShown/onViewHidden calls.
 * Content arrives through showAd, which the proxy returned by getAdContainer forwards to.
 */
package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.util.AdLog;

public class BannerView extends RelativeLayout implements BannerAd {
    static final String LOG_TAG = BannerView.class.getSimpleName();
    BannerAdContainerDelegate mAdContainerDelegate;
    private BannerAd mBannerAd;
    /**
     * Created once per view; the same proxy instance is the one handed to the container delegate
     * in every visibility callback here.
     */
    AdContainer mProxy = new BannerViewProxy(this);
    private View mContentView;
    ScreenReceiver mScreenReceiver;
    /**
     * Set by disableWebViewInteraction and never cleared in this class; once true,
     * onInterceptTouchEvent diverts touches away from the children.
     */
    private boolean mWebInteractionDisabled;

    BannerView(Context context) {
        //
        // This constructor is hidden from the outside world.
        //
        super(context);
    }

    /**
     * Must run before any forwarding method or visibility callback, since mBannerAd and
     * mAdContainerDelegate are only assigned here; the receiver it registers is unregistered by
     * destroy.
     */
    void initialize(BannerAd ad, BannerAdContainerDelegate delegate) {
        mAdContainerDelegate = delegate;
        mBannerAd = ad;
        registerScreenReceiver();
    }

    AdContainer getAdContainer() {
        return mProxy;
    }

    void showAd(View view) {
        // Remove old content if we have it
        if (mContentView != null) {
            removeView(mContentView);
            mContentView = null;
        }

        // Define the layout parameters
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Add the new view
        mContentView = view;
        addView(mContentView, params);
        mContentView.setVisibility(View.VISIBLE);
        // Raises the new content above any other children of this layout.
        mContentView.bringToFront();
    }

    @Override
    public void destroy() {
        // The null check and reset mean the receiver is unregistered at most once even if destroy
        // runs again, while the wrapped ad's destroy is still called each time.
        if (mScreenReceiver != null) {
            getContext().unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
        mBannerAd.destroy();
    }

    @Override
    public void addTargetingParameter(String key, AdTargetingValue value) {
        mBannerAd.addTargetingParameter(key, value);
    }

    @Override
    public void removeTargetingParameter(String key) {
        mBannerAd.removeTargetingParameter(key);
    }

    @Override
    public void removeAllTargetingParameters() {
        mBannerAd.removeAllTargetingParameters();
    }

    @Override
    public void setDelegate(BannerAdDelegate delegate) {
        mBannerAd.setDelegate(delegate);
    }

    @Override
    public void onViewHidden() {
        mBannerAd.onViewHidden();
        // Hidden is reported to the ad first, then to the container delegate with the proxy.
        mAdContainerDelegate.onAdContainerHidden(mProxy);
    }

    @Override
    public void onViewShown() {
        mBannerAd.onViewShown();
        mAdContainerDelegate.onAdContainerVisible(mProxy);
    }

    @Override
    public void disableWebViewInteraction() {
        mWebInteractionDisabled = true;
        // The listener consumes every touch except ACTION_UP; on ACTION_UP it triggers the
        // delegate's explicit click and returns false, so a tap becomes one explicit click instead
        // of reaching the ad content.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    consumed = false;   // pass this to children
                    mAdContainerDelegate.doExplicitClick();
                }
                return consumed;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes touches to this view, where the listener from
        // disableWebViewInteraction handles them.
        return mWebInteractionDisabled;
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate delegate) {
        mBannerAd.setFacebookDelegate(delegate);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Becoming visible notifies only the container delegate, while INVISIBLE or GONE goes
        // through onViewHidden, which informs both the ad and the delegate.
        if (visibility == View.VISIBLE) {
            mAdContainerDelegate.onAdContainerVisible(mProxy);
        } else {
            onViewHidden();
        }
    }

    /**
     * Register ScreenReceiver to receive screen off and user present broadcasts
     */
    private void registerScreenReceiver() {
        mScreenReceiver = new ScreenReceiver();

        // Screen-off is treated as the banner being hidden and user-present (after unlock) as
        // visible again; ScreenReceiver handles both.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        getContext().registerReceiver(mScreenReceiver, filter);
    }

    @Override
    public void precache() {
        mBannerAd.precache();
    }

    public class ScreenReceiver extends BroadcastReceiver {

        protected ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both branches require isShown(), so a banner that is not on screen ignores these
            // broadcasts; the unlock branch notifies only the container delegate, not the ad.
            if (Intent.ACTION_SCREEN_OFF.equals(action) && BannerView.this.isShown()) {
                if (AdLog.isEnabled()) {
                    AdLog.d(BannerView.LOG_TAG, "Rotation. Screen lock occurred");
                }
                BannerView.this.onViewHidden();
            } else if (Intent.ACTION_USER_PRESENT.equals(action) && BannerView.this.isShown()) {
                if (AdLog.isEnabled()) {
                    AdLog.d(BannerView.LOG_TAG, "Rotation. User is now present");
                }
                mAdContainerDelegate.onAdContainerVisible(mProxy);
            }
        }
    }
}
