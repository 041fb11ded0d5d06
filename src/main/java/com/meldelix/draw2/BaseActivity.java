package com.meldelix.draw2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.meldelix.draw2.activity.SomethingFragmentActivityReportBlockOptionList;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;

/**
 * Base activity: sets the theme, sends logged-out users to the What's New screen, sets up the
 * custom action bar and manages one progress dialog.
 */
public abstract class BaseActivity extends SherlockFragmentActivity implements LoadingView {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /** Report button shown in the action bar */
    ImageView reportButton;
    protected SMTextView titleView;

    /**
     * Set only after super.onDestroy, so it stays false during teardown; showProgress checks it so
     * no dialog opens on a dead activity.
     */
    private boolean destroyed = false;

    @Override
	public boolean isDestroyed() {
		return destroyed;
	}

	/** Returns the theme resource for this activity */
    protected int getThemeResource() {
        return R.style.Theme_Something_Light;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so it applies to the window that gets
        // created.
        setTheme(getThemeResource());
        super.onCreate(savedInstanceState);
        // WhatsNewActivity is skipped, otherwise it would redirect to itself.
        if (!(this instanceof WhatsNewActivity)) redirectToWhatsNew();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Drawing the action bar can run out of memory; the cache is freed and it is tried once
        // more, and a second failure is ignored.
        try {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headerbar_bg_repeat_no_dropshadow));
            getSupportActionBar().setIcon(R.drawable.ds2_icon);
        } catch (OutOfMemoryError e) {
            //lets free some memory and try!
            SomethingApplication.getBitmapManager().clearMemoryCache();
            System.gc();
            //this is getting really bad but we'll a try..
            try {
                getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headerbar_bg_repeat_no_dropshadow));
                getSupportActionBar().setIcon(R.drawable.ds2_icon);
            } catch (OutOfMemoryError e2) {
            }

        }
        // Runs even after a redirect has called finish.
        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before teardown so it is not left attached to a destroyed
        // window.
        hideProgress();
        super.onDestroy();
        // Set after super so the base teardown still sees the activity as live.
        this.destroyed = true;
    }

    /** Verifies if the user is currently logged in, and redirects to the What's New screen if not. */
    protected void redirectToWhatsNew() {
        if (!SomethingApplication.getInstance().isLoggedIn()) {
            /* Redirect to the what's new screen. */
            this.finish();
            Intent intent = new Intent(SomethingApplication.getAppContext(), WhatsNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed because the intent is built from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // make sure the dependency setup has run before redirecting
            if (DependencyManager.getInstance().getSetup() == null) {
				DependencyManager.getInstance().processSetup();
			}
            startActivity(intent);
        }
    }

    /** Returns the layout resource to use as the action bar. */
    protected int getLayoutResource() {
        return R.layout.action_bar_view_text;
    }

    /** Sets up the action bar with a standard background, title, and back button. */
    protected void setupActionBar() {

        View view = getLayoutInflater().inflate(getLayoutResource(), null);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headerbar_bg_repeat_no_dropshadow));
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        titleView = (SMTextView) view.findViewById(R.id.action_bar_title_text);
        reportButton = (ImageView) view.findViewById(R.id.report_button);
        // Looked up on the activity rather than the inflated view, so the layout must hold this id
        // or this line throws.
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.action_bar_back_layout);
        backLayout.setOnClickListener(new BackClickListener(this));

        // The title view has to be assigned before this call, because setTitleText uses it.
        refreshTitle();

    }

    /** Cancels the activity when the user presses the back button */
    protected void closeScreen() {
        finish();
    }

    /** Returns the title that should be displayed in the action bar. */
    protected abstract String getScreenTitle();

    /** Refreshes the title text displayed in the action bar. */
    public void refreshTitle() {
        setTitleText(getScreenTitle());
    }

    /**
     * Sets the title in the ActionBar
     */
    public void setTitleText(String title)
    {
        // Calling this before setupActionBar throws, since titleView is still null.
        titleView.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SomethingApplication.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        // Dismissed before pausing so the dialog does not outlive the visible activity.
        hideProgress();
        super.onPause();
        SomethingApplication.onActivityPaused();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SomethingApplication.setAppVisible(hasFocus);
    }
    /**
     * Only the UI thread writes this field, through the show and dismiss runnables.
     */
    LoadingDialog progressDialog;
    /**
     * Overridden function for setting the progress message
     *
     * @param message Message to be displayed on the spinner dialog
     */
    @Override
    public synchronized void setProgressMessage(final String message) {
        showProgress(message, null);
    }

    /**
     * @param message Message to be displayed on the spinner dialog
     * @param cancelListener Listener to call when the user cancels the progress.
     */
    @Override
    public synchronized void showProgress(String message, DialogInterface.OnCancelListener cancelListener) {
        // Nothing is shown while finishing or destroyed, to avoid a window on a dead activity.
        if (isFinishing() || destroyed) {
            return;
        }

        String progressMessage = message;

        // A null message falls back to the localized loading text.
        if (progressMessage == null) {
            progressMessage = LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_loading);
        }

        ShowProgressRunnable runnable = new ShowProgressRunnable(this, progressMessage, cancelListener);
        // Dialogs must be built on the UI thread, so calls from other threads are posted there.
        if (UiUtils.isMainThread()) {
            runnable.run();
        } else {
            runOnUiThread(runnable);
        }
    }

    @Override
    public synchronized void hideProgress() {
        // Off the UI thread the dismiss is always posted, so it also closes a dialog whose show is
        // still queued before it.
        if (progressDialog != null || !UiUtils.isMainThread()) {
            DismissProgressDialogRunnable runnable = new DismissProgressDialogRunnable(this);
            if (UiUtils.isMainThread()) {
                runnable.run();
            } else {
                runOnUiThread(runnable);
            }
        }
    }

    /**
     * The user id is also stored as the tag, because the report option reads it from there.
     */
    public void showReportButton(String userId) {
        reportButton.setVisibility(View.VISIBLE);
        reportButton.setTag(userId);
        reportButton.setOnClickListener(new ReportUserClickListener(this, userId));
    }

    /**
     * The title resource is not used; the choices come from the closure list.
     */
    public void showOptionsDialog(Context context, int titleResource, DialogInterface.OnClickListener onClickListener) {
        Context contextThemeWrapper = new ContextThemeWrapper(context, R.style.Theme_Something_Light);
        LanguageManager language = LanguageManager.getInstance();
        SomethingFragmentActivityReportBlockOptionList options = new SomethingFragmentActivityReportBlockOptionList(this, language);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
            contextThemeWrapper,
            android.R.layout.simple_expandable_list_item_1,
            options
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(contextThemeWrapper, R.style.Theme_Something_Light));
        builder.setAdapter(adapter, onClickListener);
        builder.setNegativeButton(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_cancel), null);
        builder.create().show();
    }

    /**
     * The title is read from the share package, but the positive button from the app package.
     */
    public void showBlockConfirmDialog(Context context, int titleResource, DialogInterface.OnClickListener onClickListener) {
        Context contextThemeWrapper = new ContextThemeWrapper(context, R.style.Theme_Something_Light);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(contextThemeWrapper, R.style.Theme_Something_Light));
        builder.setTitle(LanguageManager.getInstance().getStringById(R.string.package_share, titleResource));
        builder.setMessage(LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_block_user_warning));
        builder.setPositiveButton(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_share_block_user_title), onClickListener);
        builder.setCancelable(true);
        builder.setNegativeButton(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_cancel), null);
        builder.create().show();
    }

    /**
     * True only when the intent carries a non-null route extra.
     */
    protected boolean hasRoute(final Intent intent) {
        return (intent != null && intent.getStringExtra("route") != null);
    }

    /**
     * The intent must be non-null; check hasRoute first.
     */
    protected void handleRoute(final Intent intent) {
        final String route = intent.getStringExtra("route");
        SomethingApplication.getInstance().setCurrentRoute(route);
    }

    protected int getRouteTabIndex() {
        String route = getIntent().getStringExtra("route");
        // A missing route is passed on as null to the router.
        int tabIndex = Router.getInstance().getIntValue(route);
        Log.d(TAG, "robin: incoming intent with tab switch route: " + route + ", tab: " + tabIndex);
        return tabIndex;
    }

    /** Navigates to the route passed via the intent, if any */
    protected void navigateToRoute(final Context context) {
        String route = getIntent().getStringExtra("route");
        Log.d(TAG, "robin: incoming intent with route: " + route);
        Router.getInstance().navigate(context, route);
    }

}
