/*
 * Animation listener that acts only at the end, setting the swipe view's sliding child to GONE,
 * which also frees its layout space. The start and repeat callbacks do nothing.
 */
package com.meldelix.draw2;

import android.view.View;
import android.view.animation.Animation;

import com.meldelix.draw2.ui.feed.SwipeToRevealTextView;

/**
 * When the fade ends, the sliding view is hidden.
 */
public class FadeOutAnimationListener implements Animation.AnimationListener {
    final SwipeToRevealTextView swipeView;

    public FadeOutAnimationListener(SwipeToRevealTextView swipeView) {
        this.swipeView = swipeView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        SwipeToRevealTextView.getSlidingView(swipeView).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
