/*
 * UI-thread step of the coupon success path. It hides progress and shows a gift toast with the
 * localized redeemed message. It then schedules CouponFinishTimerTask to close the activity after
 * 1000 ms, so the toast appears before the screen goes.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.googleplay.free.R;

import java.util.List;
import java.util.Timer;

class CouponSuccessRunnable implements Runnable {
    final CouponListener listener;
    /**
     * Stored as given; run() does not read it.
     */
    final List adjustmentRecords;

    CouponSuccessRunnable(CouponListener couponListener, List list) {
        listener = couponListener;
        adjustmentRecords = list;
    }

    @Override
    public void run() {
        listener.activity.hideProgress();
        CustomToast toast = CustomToast.makeToast(R.drawable.icon_black_popup_gift, LanguageManager.getInstance().getStringById(R.string.package_coupon, R.string.key_coupon_redeemed));
        toast.setDuration(0);
        toast.show();
        new Timer().schedule(new CouponFinishTimerTask(this), 1000L);
    }
}
