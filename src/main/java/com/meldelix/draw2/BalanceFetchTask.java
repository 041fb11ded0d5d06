/*
 * On a background thread, fetches the owner's balance and, when it is positive and a listener is
 * set, tries to consume it. Only a successful consume tells the listener and cancels the pending
 * retry timer.
 */
package com.meldelix.draw2;

import android.os.AsyncTask;

import java.util.Map;

class BalanceFetchTask extends AsyncTask<Void, Void, Void> {
    final ObrorioBalanceChecker owner;

    BalanceFetchTask(ObrorioBalanceChecker owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchAndReport(params);
    }

    protected Void fetchAndReport(Void[] params) {
        final Map<String, Object> balance = owner.fetchBalance();
        // A null map from a failed fetch, or a map without a balance key, counts as zero, so
        // nothing is awarded.
        final int amount = balance != null && balance.containsKey("balance") ? (Integer)balance.get("balance") : 0;
        // consumeBalance comes last in the && chain, so the consume request is sent only when
        // there is an amount and a listener to tell.
        if (amount > 0 && owner.listener != null && owner.consumeBalance(balance)) {
            owner.listener.onBalanceAwarded(owner.slotName, amount);

            if (owner.retryTimer != null) {
                owner.retryTimer.cancel();
            }
        }
        return null;
    }
}
