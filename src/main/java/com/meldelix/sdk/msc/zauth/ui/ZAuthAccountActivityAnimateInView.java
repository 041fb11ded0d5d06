/*
 * Runnable that brings a view in with an animation. The view is made visible before the animation
 * starts so the animation can be seen. The end listener it shares with the animate-out class gets
 * a null view, so it leaves visibility alone and only runs the follow-up.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Shows the view and plays the animation on it; runAfter, when given, runs once it ends.
 */
class ZAuthAccountActivityAnimateInView implements Runnable
{
    final ZAuthAccountActivity activity;
    final View view;
    final int anim;
    final Runnable runAfter;

    ZAuthAccountActivityAnimateInView(ZAuthAccountActivity activity, View view, int anim, Runnable runAfter)
    {
        this.activity = activity;
        this.view = view;
        this.anim = anim;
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
        animation.setAnimationListener(new ZAuthAccountActivityAnimateOutView.EndListener(null, View.VISIBLE, runAfter));
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
