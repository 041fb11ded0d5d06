/*
 * UI-thread step of the coupon failure path, posted by CouponListener.onError: it hides the
 * progress indicator and marks the code entry field with a red error icon.
 */
package com.meldelix.draw2;

import android.graphics.drawable.Drawable;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.settings.EnterCodeActivity;

class CouponErrorRunnable implements Runnable {
    final CouponListener listener;
    final String message;

    CouponErrorRunnable(CouponListener couponListener, String s) {
        listener = couponListener;
        message = s;
    }

    @Override
    public void run() {
        listener.activity.hideProgress();
        // The drawable is loaded on each run and placed in the right slot only; the left, top and
        // bottom slots are set to null.
        Drawable error = listener.activity.getResources().getDrawable(R.drawable.red_error);
        EnterCodeActivity.getCodeField(listener.activity).setCompoundDrawablesWithIntrinsicBounds(null, null, error, null);
    }
}
