/*
 * Touch handler that gives a swatch square pressed feedback and sends its clicks. While the swatch
 * is interactive it consumes every event. Down darkens the selector, and any other action,
 * including move or cancel, clears it. Only an up also calls the swatch's click listener, so a
 * cancelled gesture removes the highlight without clicking. Events on a swatch that is not
 * interactive are left unconsumed.
 */
package com.meldelix.draw2;

import android.view.MotionEvent;
import android.view.View;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.shop.ShopSwatchSquareView;

public class SwatchTouchListener implements View.OnTouchListener {
    final ShopSwatchSquareView swatch;

    public SwatchTouchListener(ShopSwatchSquareView swatch) {
        this.swatch = swatch;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        if (swatch.isInteractive()) {
            result = true;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                swatch.selectorView.setBackgroundResource(R.color.alpha_black);
            } else {
                swatch.selectorView.setBackgroundResource(android.R.color.transparent);
                if (action == MotionEvent.ACTION_UP && swatch.clickListener != null) {
                    swatch.clickListener.onClick(view);
                }
            }
        }
        return result;
    }
}
