/*
 * Shows the result of a loyalty gift claim: the migration_reward_claimed extra chooses the
 * localized title, which graphic is made visible, and the analytics result. The play button's
 * listener calls finishMigrationFrom, which reports the finished migration to the application and
 * posts a task to run three seconds later.
 */
package com.meldelix.draw2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.meldelix.draw2.RewardClaimClickListener;
import com.meldelix.draw2.FinishRewardTask;
import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMButton;
import com.meldelix.draw2.ui.SMTextView;

public class MigrationRewardActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSherlock().getActionBar().hide();
        // Defaults to false, so a missing extra is treated as a newly granted gift.
        final boolean alreadyClaimed = getIntent().getBooleanExtra("migration_reward_claimed", false);
        getSherlock().getActionBar().hide();

        this.setContentView(R.layout.migration_reusable_layout);

        final SMTextView title = (SMTextView)findViewById(R.id.migration_reusable_title);

        title.setText(LanguageManager.getInstance().getLocalizedString("LoginIntro", alreadyClaimed ? "GIFT_ALREADY_CLAIMED" : "LOYALTY_GIFT_REDEEMED"));

        // Only the graphic matching the claim state is made visible here; the other keeps whatever
        // visibility the layout gives it.
        final int viewId = alreadyClaimed ? R.id.migration_graphic_already_claimed : R.id.migration_graphic_granted;
        final View graphicVisibleView = findViewById(viewId);
        graphicVisibleView.setVisibility(View.VISIBLE);

        final SMButton playButton = (SMButton)findViewById(R.id.migration_reusable_button);
        playButton.setBackgroundResource(R.drawable.button_migration_purple_selector);
        playButton.setText(LanguageManager.getInstance().getLocalizedString("LoginIntro", "PLAY_GAME"));
        playButton.setOnClickListener(new RewardClaimClickListener(this));
        String resultString = alreadyClaimed ? "drawgift_fail" : "drawgift_success";
        AnalyticsTracker.getInstance().logCountSimple("flows","tutorial",resultString,"view",null,null,0);
    }

    static public void finishMigrationFrom(final MigrationRewardActivity activity){
        activity.finishMigration();
    }

    /**
     * The application is told at once; FinishRewardTask runs only after the 3000 ms delay.
     */
    private void finishMigration() {
        SomethingApplication.getInstance().onMigrationFinished();

        // finish after a short delay
        final long delayTime = 3000L;

        Handler handler = new Handler();
        handler.postDelayed(new FinishRewardTask(this), delayTime);
    }

    @Override
    protected String getScreenTitle(){
        return "";
    }
}
