/*
 * Last step of the coupon success path: CouponFinishTimerTask runs it on the UI thread, and it
 * closes the code entry activity reached through the success runnable's listener.
 */
package com.meldelix.draw2;

class CouponFinishRunnable implements Runnable {
    final CouponFinishTimerTask timerTask;

    CouponFinishRunnable(CouponFinishTimerTask task) {
        timerTask = task;
    }

    @Override
    public void run() {
        timerTask.successRunnable.listener.activity.finish();
    }
}
