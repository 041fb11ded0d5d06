/*
 * Shows a cross-promotion banner image and lets the user close it or tap it to open an install
 * link. The image URL comes from the shared GamesXpromoController for the current portrait or
 * landscape orientation. It is redrawn when the orientation changes, or when the controller
 * reports through onImageAvailable that an image is ready. With a positive wait delay, the close
 * button stays hidden and the close and back actions are ignored until a timer re-enables them.
 * Closing after an image was shown reports the display to the controller.
 */
package com.meldelix.sdk.msc.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.meldelix.sdk.msc.controllers.GamesXpromoController;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.TaskChainer;
import com.meldelix.sdk.msc.util.images.ImageViewAnimator;
import com.meldelix.sdk.wfn.manager.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity displaying a games xpromo banner.
 */
public class GamesXpromoInterstitialsActivity extends Activity implements GamesXpromoController.ImageAvailableListener {
    static final String TAG = GamesXpromoInterstitialsActivity.class.getSimpleName();

    /**
     * Gates both onCloseButtonPressed and onBackPressed; it is false only while the wait delay is
     * running, and the timer sets it back on the UI thread.
     */
    boolean mCloseable;
    /**
     * Set once displayBanner has started loading a non-null URL; on close it decides whether the
     * controller is told the banner was displayed.
     */
    private boolean mImageDisplayed;
    GamesXpromoController mController;
    /**
     * Starts at 0, so the first check with a portrait or landscape configuration always differs
     * and triggers a draw.
     */
    int mLastDrawnOrientation;

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.games_xpromo_interstitial);

        mContext = this;
        // Must be assigned before initDisplayBanner, which reads image URLs from the controller.
        mController = GamesXpromoController.getInstance(this);
        mLastDrawnOrientation = 0;
        mCloseable = true;
        mImageDisplayed = false;

        // If no image is cached yet, nothing is drawn here and the banner appears later through
        // onImageAvailable.
        initDisplayBanner();

        // XPromo specific startup actions
        int waitDelay = mController.getWaitDelay();
        // Only a positive delay hides the close button; zero or a negative value leaves it visible
        // and closeable.
        if (waitDelay > 0) {
            mCloseable = false;
            final View view = findViewById(R.id.games_xpromo_close_button);
            view.setVisibility(View.GONE);  // Hide the close button for the specified period of time.
            // TimerTask runs on the timer's own thread, so the view change and the flag reset are
            // posted back to the UI thread; the delay is in seconds, e.g. 5 becomes 5000 ms.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   view.post(new Runnable() {
                                       @Override
                                       public void run() {
                                           view.setVisibility(View.VISIBLE);
                                           mCloseable = true;
                                       }
                                   });
                               }
                           }, waitDelay * 1000
            );
        }
    }

    /**
     * Initializes the banner for display. Should be called on first draw or when the
     * device orientation is changed.
     */
    private void initDisplayBanner() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so callers on any thread are handled.
        runOnUiThread(new Runnable() {
            public void run() {
                int orientation = getResources().getConfiguration().orientation;
                // Redraws only when the orientation differs from the last drawn one, e.g. portrait
                // drawn (1) and device now landscape (2); configuration changes that keep the
                // orientation do nothing.
                if (mLastDrawnOrientation != orientation) {
                    boolean isPortrait = Configuration.ORIENTATION_PORTRAIT == orientation;
                    // Passes this activity as the listener the controller can call back when an
                    // image becomes available.
                    String url = mController.getImageUrl(isPortrait, GamesXpromoInterstitialsActivity.this);
                    if (url == null) {
                        // Temporary image is not present. Wait for callback.
                        Log.i(TAG, "No cached image to display, waiting for callback");
                    } else {
                        displayBanner(url);
                        // Recorded only after a successful draw, so after a null URL a later
                        // callback still sees a difference and retries.
                        mLastDrawnOrientation = orientation;
                    }
                }
            }
        });
    }

    /**
     * Shows the image at the given url in the banner view.
     */
    final void displayBanner(String url) {
        if (url == null) {
            return;
        }
        ImageView imageView = (ImageView)findViewById(R.id.games_xpromo_banner_view);

        // The image is loaded through a one-task chain that is started immediately.
        TaskChainer.Chainer tcl = new TaskChainer.Chainer();
        tcl.add(new ImageViewAnimator(imageView, url, 1f, 1f, 0), 0);
        tcl.runAll();

        // Set as soon as the load is started, not when the image finishes appearing.
        mImageDisplayed = true;
    }

    /**
     * Handler for the close button. Dismisses the activity.
     */
    @SuppressWarnings("UnusedParameters")
    public void onCloseButtonPressed(View view) {
        // Taps during the wait period are ignored.
        if (mCloseable) {
            if (mImageDisplayed) {
                mController.onBannerDisplayed();
            }

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Handler for the banner. Leaves the activity and opens the browser
     * or the marketplace app to the xpromo landing link.
     */
    @SuppressWarnings("UnusedParameters")
    public void onBannerClicked(View view) {
        // With no install URL a tap does nothing.
        final String installUrl = mController.getInstallUrl();
        if (installUrl != null) {
            final Uri installUri = Uri.parse(installUrl);
            Intent installIntent = new Intent(Intent.ACTION_VIEW, installUri);

            try {
                this.startActivity(installIntent);
            } catch (ActivityNotFoundException ignore) {
                Log.e(TAG, "Could not launch the market application, url[" + installUrl + "]");
            }
        }
    }

    /** Handles back button press if close action is available. **/
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back closes only through the same path as the
        // close button and does nothing during the wait period.
        if (mCloseable) {
            onCloseButtonPressed(null);
        }
    }

    @Override
    public void onImageAvailable(String ignore) {
        initDisplayBanner();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws for the new orientation.
        initDisplayBanner();
    }
}
