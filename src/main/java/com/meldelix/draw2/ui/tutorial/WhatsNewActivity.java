/*
 * Startup screen that first shows a splash layout with loading text and the version name, then
 * hands over to a WhatsNewFlowRunnable once the application is ready. Helper classes built with
 * this activity (the flow runnable, the auth callback and the click, cancel and page listeners)
 * live in another package and reach its private members through the static call and get methods at
 * the end. In attemptLogin, a user who is already logged in continues startup. Otherwise any MSC
 * session is logged out and an AuthManager login starts with the shared callback. If that throws,
 * the tour layout replaces the splash and an error toast appears. The tour layout holds a pager
 * with a custom indicator, a scrolling tiled background and a radial vignette computed after
 * layout.
 */
package com.meldelix.draw2.ui.tutorial;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.AuthCallback;
import com.meldelix.draw2.AuthManager;
import com.meldelix.draw2.ErrorToast;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.LoadingTextEvent;
import com.meldelix.draw2.UiUtils;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.SMButton;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.draw2.ui.ScrollingTiledView;
import com.meldelix.draw2.WhatsNewAuthCallback;
import com.meldelix.draw2.WhatsNewCancelListener;
import com.meldelix.draw2.WhatsNewDialogClickListener;
import com.meldelix.draw2.WhatsNewFlowRunnable;
import com.meldelix.draw2.WhatsNewIndicatorClickListener;
import com.meldelix.draw2.WhatsNewLetsPlayListener;
import com.meldelix.draw2.WhatsNewPageChangeListener;
import com.meldelix.draw2.WhatsNewPagerAdapter;
import com.meldelix.draw2.WhatsNewRefreshRunnable;
import com.meldelix.draw2.WhatsNewTitleUpdater;
import com.meldelix.sdk.misocial.MiSocial;
import com.meldelix.sdk.msc.MSCManager;

public class WhatsNewActivity extends com.meldelix.draw2.BaseActivity {
    private static final String TAG = WhatsNewActivity.class.getSimpleName();

    public WhatsNewPagerAdapter pagerAdapter;
    protected ScrollingTiledView tiledBackground;
    protected View radialGradientView;

    public View startTourButton;
    public View fadingBackground;

    /**
     * Null until the first network error dialog; kept so a new dialog can replace the old one and
     * so pause and destroy can dismiss it.
     */
    private Dialog errorDialog;

    /**
     * Holds only the RGB part of the colour and is set only by setupWhatsNewLayout, so it reads 0
     * before the tour layout exists.
     */
    private int backgroundColor;
    /**
     * Given to the page indicator rather than the pager, because the indicator's setViewPager
     * installs the indicator itself as the pager's listener and passes page events on.
     */
    protected final ViewPager.OnPageChangeListener pageChangeListener = new WhatsNewPageChangeListener(this);
    /**
     * One instance serves every login attempt and is the one returned by getLoginCallback.
     */
    private final AuthCallback loginCallback = new WhatsNewAuthCallback(this);
    /**
     * Exists only in the splash layout; the tour layout sets it to null, so getLoadingTextView
     * then returns null rather than a view from the discarded layout.
     */
    private SMTextView loadingText;
    private SMTextView versionText;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasRoute(getIntent())) {
            handleRoute(getIntent());
        }

        // Hot-start timing begins only for a user who has completed the tour and is not on first
        // launch.
        if (SomethingApplication.getTutorialFlagStore().isComplete("tutorialWhatsNew") && !SomethingApplication.isFirstLaunch()) {
            AnalyticsTracker.getInstance().recordEventStart("startup/hot_logged_in");
        }

        SomethingApplication.getEventBus().register(this);
        // Loading-text updates are posted to the main looper, so any posted while onCreate runs
        // can only execute after the splash layout below is in place.
        setupSplashLayout();
        SomethingApplication.getInstance().runWhenReady(new WhatsNewFlowRunnable(this));
    }

    @Override
    protected void onDestroy() {
        SomethingApplication.getEventBus().unregister(this);

        UiUtils.dismissDialogSafely(errorDialog);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result of the social authorization screen
        if (requestCode == 64206) {
            MiSocial.authorizeCallback(requestCode, resultCode, data);
        }
    }

    private void setupWhatsNewLayout() {
        // Masking with 0x00FFFFFF drops the alpha byte, e.g. 0xFF112233 becomes 0x00112233, a
        // fully transparent value.
        backgroundColor = getResources().getColor(R.color.whats_new_bg_color) & 0x00FFFFFF;

        getSherlock().getActionBar().hide();

        // Replaces the splash content, so views taken from the splash layout are reassigned or
        // cleared below.
        this.setContentView(R.layout.tutorial_whats_new_activity);

        fadingBackground = this.findViewById(R.id.fading_bg);

        tiledBackground = (ScrollingTiledView)this.findViewById(R.id.scrolling_tiled_bg);
        tiledBackground.setTileBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.login_scribble_bg_pattern));
        tiledBackground.setScrollSpeed(-25f, -25f);
        loadingText = null;

        (((SMButton)findViewById(R.id.play_button))).setOnClickListener(new WhatsNewLetsPlayListener(this));

        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pagerAdapter = new WhatsNewPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        WhatsNewPageIndicator pageIndicator = (WhatsNewPageIndicator)findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        pageIndicator.setOnPageChangeListener(pageChangeListener);

        radialGradientView = findViewById(R.id.radial_gradient);
        // The gradient needs the view's measured size, and applyRadialGradient does nothing while
        // that size is zero.
        UiUtils.runWhenLaidOut(radialGradientView, new WhatsNewRefreshRunnable(this));

        startTourButton = findViewById(R.id.start_tour_button);
        startTourButton.setOnClickListener(new WhatsNewIndicatorClickListener(this, pageIndicator));

        tiledBackground.startScrolling(16L);

        // This path shows the tour, so a pending cold logged-in start is cleared and is not timed
        // as a login.
        AnalyticsTracker.getInstance().logPerfPath("startup/cold_not_logged_in");
        AnalyticsTracker.getInstance().clearEventStart("startup/cold_logged_in");
    }


    /**
     * Sets up the splash layout
     */
    private void setupSplashLayout() {
        getSherlock().getActionBar().hide();

        this.setContentView(R.layout.login_splash_activity);

        tiledBackground = (ScrollingTiledView) this.findViewById(R.id.scrolling_tiled_bg);
        tiledBackground.setTileBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.login_scribble_bg_pattern));
        loadingText = (SMTextView)this.findViewById(R.id.loading_text);
        versionText = (SMTextView)this.findViewById(R.id.version);
        try {
            // A missing package is only logged, which leaves the version view with its layout
            // text.
            versionText.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        UiUtils.dismissDialogSafely(errorDialog);
        super.onPause();
    }

    /**
     * Example: a 400x300 view gives centre (200,150) and radius 200*1.1 = 220. Inside 0.65*220 =
     * 143 px it stays transparent, then darkens to black at alpha 0xA0 by 220 px. CLAMP holds 0xA0
     * beyond that, so the corners, 250 px away, are at full shade.
     */
    public void applyRadialGradient() {
        if(radialGradientView != null) {
            final int cX = radialGradientView.getWidth()/2;
            final int cY = radialGradientView.getHeight()/2;
            // Integer halving also skips views one pixel wide or high, since 1/2 is 0.
            if(cX == 0 || cY == 0) return;
            ShapeDrawable radialGradient = new ShapeDrawable(new RectShape());
            final float sizeFactor = 1.1f;
            RadialGradient gradient = new RadialGradient(cX, cY, Math.max(cX, cY)*sizeFactor, new int[] {0, 0xA0000000}, new float[] {0.65f, 1.0f}, Shader.TileMode.CLAMP);
            radialGradient.getPaint().setShader(gradient);
            UiUtils.setBackgroundCompat(radialGradientView, radialGradient);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected String getScreenTitle() {
        return "";
    }

    private void continueStartup() {
        SomethingApplication.getInstance().onLoginComplete();
    }

    private void showErrorToast() {
        // Message and details come from the error package and are concatenated directly into one
        // toast text.
        String errorText = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_zdk_error_101_message);
        String details = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_zdk_error_101_details);
        Toast toast = ErrorToast.makeText(this, errorText + details, Toast.LENGTH_LONG);

        // The toast is handed to the sync manager to show rather than shown here.
        SomethingApplication.getSyncManager().show(toast);
    }

    /**
     * Show network error dialog.
     */
    @SuppressLint("NewApi")
    private void showNetworkErrorDialog() {
        // The previous dialog is dismissed before its reference is overwritten, so at most one
        // stays open.
        UiUtils.dismissDialogSafely(errorDialog);
        errorDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.zauth_label_network_error)
            .setMessage(R.string.zauth_label_network_error_text)
            .setPositiveButton(R.string.zauth_label_ok, new WhatsNewDialogClickListener(
                this
            ))
            .setOnCancelListener(new WhatsNewCancelListener(this))
        .create();
        // The dialog is created either way but shown only while the activity is not destroyed,
        // since showing on a destroyed activity's window fails.
        if (!isDestroyed()) {
            errorDialog.show();
        }
    }

    @com.squareup.otto.Subscribe
    public void onUpdateLoadingText(LoadingTextEvent e) {
        // The bus delivers on the posting thread, so the text update is moved to the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new WhatsNewTitleUpdater(this, e));
    }

    /**
     * Attempt to log a user into the game.
     */
    private void attemptLogin() {
        try {
            if (AppCredentials.SHARED_INSTANCE.isLoggedIn()) {
                continueStartup();
            } else {
                // If either the logout or the login call throws, the catch below takes over
                // instead of leaving the splash screen waiting.
                MSCManager.getInstance().logout();
                AuthManager.getInstance().login(this, loginCallback);
            }
        } catch (Exception e) {
            // fall back to the tour screen and report the failure
            Log.e(TAG, "Login failure, also failed to logout of user to retry.", e);
            setupWhatsNewLayout();
            showErrorToast(); // clue the user in that it failed somehow.
        }
    }

    /**
     * The static methods below give the helper classes access to private members.
     * callShowLoginError opens the network error dialog, while callShowNetworkError shows the
     * error toast.
     */
    public static AuthCallback getLoginCallback(WhatsNewActivity activity) {
        return activity.loginCallback;
    }

    public static void callSetupWhatsNewLayout(WhatsNewActivity activity) {
        activity.setupWhatsNewLayout();
    }

    public static void callSetupSplashLayout(WhatsNewActivity activity) {
        activity.setupSplashLayout();
    }

    public static int getBackgroundColor(WhatsNewActivity activity) {
        return activity.backgroundColor;
    }

    public static void callContinueStartup(WhatsNewActivity activity) {
        activity.continueStartup();
    }

    public static void callShowLoginError(WhatsNewActivity activity) {
        activity.showNetworkErrorDialog();
    }

    public static void callAttemptLogin(WhatsNewActivity activity) {
        activity.attemptLogin();
    }

    public static void callShowNetworkError(WhatsNewActivity activity) {
        activity.showErrorToast();
    }

    public static SMTextView getLoadingTextView(WhatsNewActivity activity) {
        return activity.loadingText;
    }
}
