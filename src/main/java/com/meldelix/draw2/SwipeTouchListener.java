/*
 * Routes every touch on the attached view to the swipe view's hide animation.
 */
package com.meldelix.draw2;

import android.view.MotionEvent;
import android.view.View;

import com.meldelix.draw2.ui.feed.SwipeToRevealTextView;

/**
 * Touch listener for SwipeToRevealTextView
 */
public class SwipeTouchListener implements View.OnTouchListener {

    final SwipeToRevealTextView swipeView;

    public SwipeTouchListener(SwipeToRevealTextView swipeView) {
        this.swipeView = swipeView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The return value is the consumed flag Android expects; true keeps the touch from
        // reaching other handlers.
        return swipeView.animateHide();
    }

}
