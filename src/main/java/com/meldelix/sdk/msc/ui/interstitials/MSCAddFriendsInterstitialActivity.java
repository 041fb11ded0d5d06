/*
 * Screen that starts auto-friending as soon as it is created and replaces the progress text with a
 * completion text when friending ends, whether it succeeded or failed. The done button closes the
 * screen with RESULT_OK at any time, even while friending is still running.
 */
package com.meldelix.sdk.msc.ui.interstitials;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldelix.sdk.msc.util.AutoFrienderHelper;
import com.meldelix.sdk.msc.util.AutoFrienderHelper$AutoFriendData;
import com.meldelix.sdk.msc.util.AutoFrienderHelper$AutoFrienderListener;
import com.meldelix.sdk.wfn.manager.R;

import java.util.List;

/**
 * Adds the user's Facebook friends who play as WFN friends, showing the progress until done.
 */
public class MSCAddFriendsInterstitialActivity extends Activity {

    TextView mDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is marked as seen as soon as it is created, not when friending finishes.
        AutoFrienderHelper.hasSeenAddFriendsInterstitialBefore = true;
        setContentView(R.layout.msc_add_friends_interstitial);
        mDescription = (TextView) findViewById(R.id.add_friends_interstitial_description);
        mDescription.setText(R.string.MSC_Add_Friends_Interstitial_Progress_Description);
        findViewById(R.id.add_friends_interstitial_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        // The completion lists are not shown; only the fact that friending ended changes the
        // screen.
        AutoFrienderHelper.doAutoFriending(getApplicationContext(), new AutoFrienderHelper$AutoFrienderListener() {
            @Override
            public void onComplete(List<AutoFrienderHelper$AutoFriendData> added, List<AutoFrienderHelper$AutoFriendData> others) {
                showComplete();
            }

            @Override
            public void onError(int code, String message) {
                showComplete();
            }
        });
    }

    final void showComplete() {
        // The listener may call back off the main thread, so the text change is run on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDescription.setText(R.string.MSC_Add_Friends_Interstitial_Complete_Description);
            }
        });
    }
}
