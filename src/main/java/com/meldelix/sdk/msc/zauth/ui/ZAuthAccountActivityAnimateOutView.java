/*
 * Runnable that animates a view out and hides it. EndListener is the shared end-of-animation hook:
 * it applies a visibility only when it is given a view, then runs the optional follow-up. The
 * animate-in class reuses it with a null view.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays the animation on the view and hides it when the animation ends; runAfter, when given,
 * runs after that.
 */
class ZAuthAccountActivityAnimateOutView implements Runnable
{
    final ZAuthAccountActivity activity;
    final int anim;
    final View view;
    final Runnable runAfter;

    ZAuthAccountActivityAnimateOutView(ZAuthAccountActivity activity, int anim, View view, Runnable runAfter)
    {
        this.activity = activity;
        this.anim = anim;
        this.view = view;
        this.runAfter = runAfter;
    }

    @Override
    public void run()
    {
        // A null view skips everything, runAfter included.
        if (view == null)
        {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, anim);
        // The view is hidden only when the animation ends, so it stays on screen while the
        // animation plays. INVISIBLE keeps its layout space, unlike GONE.
        animation.setAnimationListener(new EndListener(view, View.INVISIBLE, runAfter));
        view.startAnimation(animation);
    }

    /**
     * At the end of an animation, gives the view (when any) its visibility and runs runAfter.
     */
    static class EndListener implements Animation.AnimationListener
    {
        /**
         * Null means leave visibility alone; the animate-in class passes null.
         */
        final View view;
        final int visibility;
        final Runnable runAfter;

        EndListener(View view, int visibility, Runnable runAfter)
        {
            this.view = view;
            this.visibility = visibility;
            this.runAfter = runAfter;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (view != null)
            {
                view.setVisibility(visibility);
            }
            // Runs after the visibility change, so the follow-up already sees the view hidden.
            if (runAfter != null)
            {
                runAfter.run();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }
}
