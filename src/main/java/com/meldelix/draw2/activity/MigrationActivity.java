/*
 * Shows a migration offer screen, choosing one of two layouts by an app-wide test flag, and then
 * opens the next screen. The button listeners, or a pending refresh flag, lead to
 * launchNextScreen. That method starts the tutorial activity named in the intent or falls back to
 * MainActivity, and asks MainActivity for a launch prestitial. It then posts a task to run three
 * seconds later.
 */
package com.meldelix.draw2.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.meldelix.draw2.RedeemCodeClickListener;
import com.meldelix.draw2.SkipCodeClickListener;
import com.meldelix.draw2.FinishMigrationClickListener;
import com.meldelix.draw2.FinishActivityTask;
import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMButton;
import com.meldelix.draw2.ui.ScrollingTiledView;

public class MigrationActivity extends BaseActivity {
    /**
     * Set by listeners through setPendingRefresh; when true, the next onResume moves on to the
     * next screen. onCreate clears it.
     */
    private boolean pendingRefresh;

    /**
     * Static bridge so listener classes can reach the private launchNextScreen.
     */
    static public void launchNextScreenFrom(final MigrationActivity activity) {
        activity.launchNextScreen();
    }

    static public boolean setPendingRefresh(final MigrationActivity activity, boolean pendingRefresh) {
        activity.pendingRefresh = pendingRefresh;
        return pendingRefresh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSherlock().getActionBar().hide();
        AnalyticsTracker.getInstance().logCountEvent("flows", new String[]{"install_code","view"}, -1L);
        // The test-two flag selects the redeem-or-skip layout. Otherwise a single play button is
        // shown with one of two hero images, chosen by the incentive-three flag.
        if (SomethingApplication.isMigrationTestTwo()) {
            setContentView(R.layout.migration_activity_test_1);
            SMButton redeemButton = (SMButton)findViewById(R.id.redeem_button);
            SMButton skipButton = (SMButton)findViewById(R.id.skip_button);
            redeemButton.setOnClickListener(new RedeemCodeClickListener(this));
            redeemButton.setText("Redeem Now");
            skipButton.setOnClickListener(new SkipCodeClickListener(this));
            skipButton.setText("Skip & play");
            ImageView mainMessageImageView = (ImageView)findViewById(R.id.main_message);
            mainMessageImageView.setImageResource(R.drawable.migration_redeem_hero1);
        }
        else {
            setContentView(R.layout.migration_activity_test_2);
            SMButton playButton = (SMButton)findViewById(R.id.play_now_button);
            playButton.setOnClickListener(new FinishMigrationClickListener(this));
            playButton.setText("Play now");
            ImageView mainMessageImageView = (ImageView)findViewById(R.id.main_message);
            if (SomethingApplication.isIncentiveThree()) {
                mainMessageImageView.setImageResource(R.drawable.migration_redeem_hero3);
            }
            else {
                mainMessageImageView.setImageResource(R.drawable.migration_redeem_hero2);
            }
        }

        ScrollingTiledView scrollingTiledBg = (ScrollingTiledView)findViewById(R.id.scrolling_tiled_bg);
        scrollingTiledBg.setTileBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.login_scribble_bg_pattern));

        pendingRefresh = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingRefresh) {
            launchNextScreen();
        }
    }

    @Override
    protected String getScreenTitle(){
        return "";
    }

    private void launchNextScreen() {
        // launch the tutorial activity if the tutorial isn't complete, else the main screen
        boolean tutorialComplete = this.getIntent().getBooleanExtra("tutorial_complete", false);
        // Stays null unless the named class loads. tutorialComplete is forced true whenever
        // loading fails, so the tutorial intent is never built with a null class.
        Class<?> tutorialActivityClass = null;
        if (!tutorialComplete) {
            String fullClassName = this.getIntent().getStringExtra("tutorial_activity_class");
            try {
                // Class.forName(null) throws a NullPointerException, not ClassNotFoundException. A
                // missing extra is therefore caught separately.
                tutorialActivityClass = Class.forName(fullClassName);
            }
            catch(ClassNotFoundException e) {
                tutorialComplete = true;
            }
            catch(NullPointerException e) {
                tutorialComplete = true;
            }
        }

        Intent launchActivity;
        if (!tutorialComplete) {
            launchActivity = new Intent(this, tutorialActivityClass);
        }
        else {
            launchActivity = new Intent(this, MainActivity.class);
        }

        // CLEAR_TOP and NEW_TASK are set together. The prestitial extra is the one
        // MainActivity.createPrestitial checks before building a launch ad.
        launchActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        launchActivity.putExtra("something.show.prestitial", true);
        startActivity(launchActivity);

        final long delayTime = 3000L;

        // The task is posted 3000 ms after the launch, on a handler bound to the calling thread's
        // looper.
        Handler handler = new Handler();
        handler.postDelayed(new FinishActivityTask(this), delayTime);
    }

}
