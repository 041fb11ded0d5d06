/*
 * Timer task that CouponSuccessRunnable schedules for one second after a successful coupon. Timer
 * runs its tasks on its own background thread, so this one hands the finish step back to the
 * activity's UI thread.
 */
package com.meldelix.draw2;

import java.util.TimerTask;

class CouponFinishTimerTask extends TimerTask {
    final CouponSuccessRunnable successRunnable;

    CouponFinishTimerTask(CouponSuccessRunnable runnable) {
        successRunnable = runnable;
    }

    @Override
    public void run() {
        successRunnable.listener.activity.runOnUiThread(new CouponFinishRunnable(this));
    }
}
