/*
 * Runs ObrorioBalanceChecker.queryInterstitial on a background thread and stores the result in the
 * owner's interstitialReady flag. Nothing is posted back to the UI thread.
 */
package com.meldelix.draw2;

import android.os.AsyncTask;

class AvailabilityTask extends AsyncTask<Void, Void, Void> {
    final ObrorioBalanceChecker owner;

    AvailabilityTask(ObrorioBalanceChecker owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return queryAvailability(params);
    }

    protected Void queryAvailability(Void[] params) {
        owner.interstitialReady = owner.queryInterstitial();
        return null;
    }
}
