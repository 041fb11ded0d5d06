/*
 * Finishes a swipe animation of a SwipeToRevealTextView by placing its sliding view with layout
 * margins, since a view animation alone does not change layout.
 */
package com.meldelix.draw2;

import android.view.animation.Animation;

import com.meldelix.draw2.ui.feed.SwipeToRevealTextView;

/**
 * Animation listener for SwipeToRevealTextView
 */
public class SwipeAnimationListener implements Animation.AnimationListener {

    final SwipeToRevealTextView swipeView;
    final int leftMargin;
    final boolean revealed;

    public SwipeAnimationListener(final SwipeToRevealTextView swipeView, final int leftMargin,
            final boolean revealed) {
        this.swipeView = swipeView;
        this.leftMargin = leftMargin;
        this.revealed = revealed;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // The animation is cleared before the margin is applied, so the final position comes from
        // layout alone.
        SwipeToRevealTextView.getSlidingView(swipeView).clearAnimation();
        SwipeToRevealTextView.setMargins(swipeView, SwipeToRevealTextView.getSlidingView(swipeView), leftMargin);

        // A reveal marks the view and then sets the margin to 0, overriding leftMargin; otherwise
        // the sliding view stays at leftMargin.
        if (revealed) {
            swipeView.markRevealed();
            SwipeToRevealTextView
                    .setMargins(swipeView, SwipeToRevealTextView.getSlidingView(swipeView), 0);
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

    @Override
    public void onAnimationStart(final Animation animation) {

    }
}
