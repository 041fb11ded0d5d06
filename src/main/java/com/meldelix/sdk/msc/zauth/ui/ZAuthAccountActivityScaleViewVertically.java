/*
 * Grows or shrinks a view by rewriting its layout height on every animation frame. Re-applying the
 * layout params on each frame makes the view lay out again at the new height.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates the view's height from start to end pixels; runAfter, when given, runs once the height
 * is reached.
 */
class ZAuthAccountActivityScaleViewVertically implements Runnable
{
    final ZAuthAccountActivity activity;
    final View view;
    final int end;
    final int start;
    final Runnable runAfter;

    /**
     * Note the argument order: end comes before start.
     */
    ZAuthAccountActivityScaleViewVertically(ZAuthAccountActivity activity, View view, int end, int start, Runnable runAfter)
    {
        this.activity = activity;
        this.view = view;
        this.end = end;
        this.start = start;
        this.runAfter = runAfter;
    }

    @Override
    public void run()
    {
        // With a null view nothing animates, and runAfter is never called.
        if (view == null)
        {
            return;
        }
        // The animation goes from start to end. For example, start 0 and end 300 grows the view
        // from 0 to 300 px.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
                // runAfter fires on every frame whose value equals end. If start equals end, every
                // frame matches, so runAfter runs on each frame.
                if (params.height == end && runAfter != null)
                {
                    runAfter.run();
                }
            }
        });
        animator.start();
    }
}
