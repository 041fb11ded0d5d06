/*
 * Full-screen wrapper around the suggested-friends interstitial view. It marks the interstitial as
 * seen, builds the view with itself as data source and delegate, and loads it. The view's done
 * action finishes the activity with RESULT_OK.
 */
package com.meldelix.sdk.msc.ui.interstitials;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Shows the suggested friends once per lobby visit, until the user is done with them.
 */
public class MSCSuggestedFriendsInterstitialActivity extends FragmentActivity
    implements MSCSuggestedFriendsInterstitialView$MSCSuggestedFriendsInterstitialViewDataSource,
    MSCSuggestedFriendsInterstitialView$MSCSuggestedFriendsInterstitialViewDelegate {

    /** Reset when the lobby opens, set once the interstitial has been shown. */
    public static boolean hasSeenSuggestedFriendsInterstitialBefore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the view loads, so the flag is true even if the user leaves without pressing
        // done.
        hasSeenSuggestedFriendsInterstitialBefore = true;
        MSCSuggestedFriendsInterstitialView view = new MSCSuggestedFriendsInterstitialView(this);
        view.setDataSource(this);
        view.setDelegate(this);
        setContentView(view);
        // Called after setContentView, once the data source and delegate are in place.
        view.refreshView();
    }

    @Override
    public Activity getFragmentActivity() {
        return this;
    }

    @Override
    public void onDoneClicked(View v) {
        setResult(RESULT_OK);
        finish();
    }
}
