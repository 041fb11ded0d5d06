/*
 * Receives the economy SDK's result for an applied coupon, logs analytics for each granted item
 * and hands the screen update to the activity's UI thread. A result with at least one adjustment
 * record is a success and goes to CouponSuccessRunnable. An empty list is treated like an SDK
 * error and goes to CouponErrorRunnable.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.settings.EnterCodeActivity;
import com.meldelix.sdk.economy.EconomyErrorCode;
import com.meldelix.sdk.economy.listener.ApplyCouponListener;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.TransactionRecord;

import java.util.List;

public class CouponListener implements ApplyCouponListener {
    final EnterCodeActivity activity;
    final String couponCode;

    public CouponListener(EnterCodeActivity pActivity, String pCode) {
        activity = pActivity;
        couponCode = pCode;
    }

    @Override
    public void onSuccess(TransactionRecord record) {
        List<AccountAdjustmentRecord> adjustments = record.getAdjustmentRecords();
        if (adjustments.size() > 0) {
            for (AccountAdjustmentRecord adj : adjustments) {
                AccountAdjustmentRecord.Type type = adj.getType();
                // Only grants of goods or currency are logged, and only when isGrant also holds
                // for the record.
                boolean isValidGrant = type == AccountAdjustmentRecord.Type.GRANT_GOOD || type == AccountAdjustmentRecord.Type.GRANT_CURRENCY;
                if (isValidGrant && adj.isGrant()) {
                    String code = adj.getCode();
                    // Codes "hard" and "soft" go to the economy log with their amount, so a soft
                    // grant of 50 logs ("soft", 50, couponCode). Any other code is logged as a
                    // rewards redemption count event, with -1 as the last argument.
                    if (code.equals("hard") || code.equals("soft")) {
                        AnalyticsTracker.getInstance().logEconomy2(code, adj.getAmount(), couponCode);
                    } else {
                        AnalyticsTracker.getInstance().logCountEvent("rewards", new String[] { "redemption", code, null, couponCode }, -1L);
                    }
                }
            }
            // The success UI runs once, after every record has been examined, and receives the
            // full list, including records that were not logged.
            activity.runOnUiThread(new CouponSuccessRunnable(this, adjustments));
        } else {
            // A coupon that adjusted nothing reuses the error path with a fixed message and no
            // error code.
            onError(null, "invalid coupon");
        }
    }

    @Override
    public void onError(EconomyErrorCode code, String message) {
        // runOnUiThread runs the runnable at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new CouponErrorRunnable(this, message));
    }
}
