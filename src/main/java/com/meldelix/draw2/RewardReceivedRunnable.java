/*
 * When run, reads the reward amount from a currency credit event. For a positive amount it shows a
 * localized reward toast through the application's sync manager and refreshes the shop's currency
 * labels. A zero or negative amount does nothing.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.shop.ShopActivity;

public class RewardReceivedRunnable implements Runnable {

    final ShopActivity activity;
    final CurrencyCreditEvent offers;

    public RewardReceivedRunnable(ShopActivity activity, CurrencyCreditEvent offers) {
        this.activity = activity;
        this.offers = offers;
    }

    @Override
    public void run() {
        int starCount = offers.getRewardAmount();
        if (starCount > 0) {
            // show a toast to tell the user the reward was received
        	String format = LanguageManager.getInstance().getStringById(R.string.package_offers, R.string.key_offers_reward_received);
            // The localized string is passed to the toast as it is; the star count is not inserted
            // into it here.
            CustomToast toast = CustomToast.create(null, format);
            SomethingApplication.getSyncManager().show(toast);
            // make sure the currency labels update
            activity.refreshCurrencyLabels();
        }
    }
}
