/*
 * Full-screen host for an interstitial ad. onCreate builds a root layout with a hidden close
 * button and a progress view, then fetches its delegate from the registry using the int extra
 * DELEGATE_ID; if none is found, it finishes at once. Lifecycle events go out to the delegate,
 * which drives the screen back through the container methods: showAd swaps the spinner for the ad
 * view, overlays are added and removed, and closeAd finishes the activity. Visibility is reported
 * from onResume or, after a focus loss, when window focus returns.
 */
package com.meldelix.sdk.mobileads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class InterstitialActivity extends Activity implements AdContainer
{
    static final String INTENT_EXTRA_DELEGATE_ID = "DELEGATE_ID";
    InterstitialAdContainerDelegate mAdContainerDelegate;
    private ImageButton mCloseButton;
    private RelativeLayout mContainerLayout;
    /**
     * Set only by closeAd, so onDestroy can tell a requested close apart from the system
     * destroying the activity on its own.
     */
    private boolean mClosed;
    private boolean mPaused;
    private View mProgressBackgroundView;
    private RelativeLayout.LayoutParams mWrapContentCenteredLayoutParams;
    private RelativeLayout.LayoutParams mMatchParentCenteredLayoutParams;
    /**
     * Records a focus loss, so the next visible report waits for focus to come back instead of
     * firing on resume.
     */
    private boolean mReceivedWindowFocusChangedFalse;
    
    public InterstitialActivity() {
        super();
        this.mReceivedWindowFocusChangedFalse = false;
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(3);
        this.mContainerLayout = new InterstitialContainerLayout(this);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        this.setContentView(this.mContainerLayout, params);
        (this.mWrapContentCenteredLayoutParams = new RelativeLayout.LayoutParams(-2, -2)).addRule(13);
        (this.mMatchParentCenteredLayoutParams = new RelativeLayout.LayoutParams(-1, -1)).addRule(13);
        // Both steps add children to mContainerLayout, so the layout must be created and set
        // first.
        this.setupCloseButton();
        this.showWaitingView(this.mMatchParentCenteredLayoutParams);
        // The delegate is looked up after the views exist, so onAdContainerCreated can call showAd
        // or the overlay methods straight away.
        this.mAdContainerDelegate = InterstitialAdContainerDelegateProvider.getDelegate(this.getIntent().getExtras().getInt("DELEGATE_ID"));
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerCreated(this);
            return;
        }
        // No delegate is registered under that id, so nothing could drive the ad and the activity
        // closes.
        this.closeAd();
    }
    
    @Override
    public void onDestroy() {
        if (this.mContainerLayout != null) {
            this.mContainerLayout.removeAllViews();
        }
        // Only a close that went through closeAd is reported; when the system destroys the
        // activity on its own, the delegate has only the earlier onPause hidden report.
        if (this.mClosed && this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerDestroyed(this);
        }
        super.onDestroy();
    }
    
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A focus loss while shown, such as a dialog on top, is remembered so visibility is
        // reported when focus returns.
        if (!hasFocus) {
            this.mReceivedWindowFocusChangedFalse = true;
            return;
        }
        // Trace: focus is lost, onPause reports hidden, onResume skips its report because the flag
        // is set, then focus returns while not paused, so visible is reported once and the flag is
        // cleared.
        if (!this.mPaused && this.mReceivedWindowFocusChangedFalse) {
            if (this.mAdContainerDelegate != null) {
                this.mAdContainerDelegate.onAdContainerVisible(this);
            }
            this.mReceivedWindowFocusChangedFalse = false;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.mPaused = false;
        // Normal resume path: visible is reported here unless a focus loss is pending, in which
        // case onWindowFocusChanged reports it later.
        if (!this.mReceivedWindowFocusChangedFalse && this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerVisible(this);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        this.mPaused = true;
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onAdContainerHidden(this);
        }
    }
    
    private void showWaitingView(final RelativeLayout.LayoutParams params) {
        // Kept in a field so showAd can later detach it from whatever parent it has.
        this.mProgressBackgroundView = this.progressLayout();
        this.mProgressBackgroundView.setVisibility(View.VISIBLE);
        this.mContainerLayout.addView(this.mProgressBackgroundView, params);
    }
    
    @SuppressLint({"NewApi"})
    private void setupCloseButton() {
        this.mCloseButton = new ImageButton(this);
        // setBackground exists only from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            this.mCloseButton.setBackground(this.closeButton());
        }
        else {
            this.mCloseButton.setBackgroundDrawable(this.closeButton());
        }
        // Starts hidden; the delegate reveals it later with showCloseButton.
        this.mCloseButton.setVisibility(View.GONE);
        this.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closing is left to the delegate, which can call closeAd; the click itself does
                // not finish the activity.
                InterstitialActivity.this.mAdContainerDelegate.onUserRequestedClose(InterstitialActivity.this);
            }
        });
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(11);
        params.addRule(10);
        this.mContainerLayout.addView(this.mCloseButton, params);
    }
    
    private Drawable closeButton() {
        final Drawable mCloseButtonOn = this.getResources().getDrawable(AdResource.drawable.btn_close_on.id(this));
        final Drawable mCloseButtonOff = this.getResources().getDrawable(AdResource.drawable.btn_close_off.id(this));
        // A state list draws the first entry whose states match, so the specific states come first
        // and the wildcard entry last serves as the default image.
        final StateListDrawable list = new StateListDrawable();
        list.addState(new int[] { 16842919 }, mCloseButtonOn);
        list.addState(new int[] { 16842908 }, mCloseButtonOff);
        list.addState(StateSet.WILD_CARD, mCloseButtonOff);
        return list;
    }
    
    private RelativeLayout progressLayout() {
        final RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(-16777216);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(13);
        relativeLayout.setLayoutParams(params);
        final ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-2, -2);
        params2.addRule(13);
        relativeLayout.addView(progressBar, params2);
        return relativeLayout;
    }
    
    @Override
    public Activity getContext() {
        return this;
    }
    
    @Override
    public void showAd(final View v) {
        if (this.mProgressBackgroundView != null) {
            // The spinner is removed through its actual parent and the field is cleared, so a
            // second showAd skips this step.
            final ViewGroup viewGroup = (ViewGroup)this.mProgressBackgroundView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.mProgressBackgroundView);
            }
            this.mProgressBackgroundView = null;
        }
        // Clears any earlier ad or overlays but keeps the close button; the new ad then fills the
        // container and the button is raised above it so it stays clickable.
        this.resetContainerContent();
        this.mContainerLayout.addView(v, this.mMatchParentCenteredLayoutParams);
        this.mContainerLayout.bringChildToFront(this.mCloseButton);
    }
    
    private void resetContainerContent() {
        if (this.mContainerLayout == null || this.mContainerLayout.getChildCount() == 0) {
            return;
        }
        final int childCount = this.mContainerLayout.getChildCount();
        // Children are collected first and removed afterwards, because removing inside the index
        // loop would shift later children down and skip some of them.
        final ArrayList<View> list = new ArrayList<View>();
        for (int i = 0; i < childCount; ++i) {
            final View child = this.mContainerLayout.getChildAt(i);
            if (child != this.mCloseButton) {
                list.add(child);
            }
        }
        final Iterator<View> iterator = list.iterator();
        while (iterator.hasNext()) {
            this.mContainerLayout.removeView(iterator.next());
        }
    }
    
    @Override
    public void closeAd() {
        // Guarding on isFinishing makes repeated calls harmless, so mClosed and finish are applied
        // only once.
        if (!this.isFinishing()) {
            this.mClosed = true;
            this.finish();
        }
    }
    
    @Override
    public void showCloseButton() {
        this.mCloseButton.setVisibility(View.VISIBLE);
        this.mCloseButton.bringToFront();
    }
    
    @Override
    public void hideCloseButton() {
        // INVISIBLE, unlike the initial GONE, keeps the button's space in the layout.
        this.mCloseButton.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly; the delegate decides,
        // and with no delegate back does nothing.
        if (this.mAdContainerDelegate != null) {
            this.mAdContainerDelegate.onUserRequestedClose(this);
        }
    }
    
    @Override
    public void showAdOverlay(final View v) {
        // Added without explicit params, then raised above the ad and the close button.
        this.mContainerLayout.addView(v);
        v.bringToFront();
    }
    
    @Override
    public void showAdOverlayCentred(final View v) {
        this.mContainerLayout.addView(v, this.mWrapContentCenteredLayoutParams);
        v.bringToFront();
    }
    
    @Override
    public void hideOverlay(final View v) {
        // Only views whose parent is this container are removed, so null or foreign views are
        // ignored.
        if (v != null && v.getParent() == this.mContainerLayout) {
            this.mContainerLayout.removeView(v);
        }
    }
}
