package com.meldelix.draw2;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.meldelix.draw2.activity.MainActivity;

/**
 * Global layout callback that sets the top margin of the view from the tab indicator height once,
 * then unregisters itself.
 */
public class LayoutMarginListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final MainActivity activity;
    final ViewTreeObserver observer;
    final View view;
    
    public LayoutMarginListener(
            MainActivity activity, ViewTreeObserver observer, View view)
    {
        this.activity = activity;
        this.observer = observer;
        this.view = view;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout()
    {
        // An observer taken before the window was attached is dead by the first layout; the view's
        // own observer is the live one then.
        ViewTreeObserver live = observer.isAlive() ? observer : view.getViewTreeObserver();
        // Below API 16 only the older, deprecated removal method exists.
        if (Build.VERSION.SDK_INT < 16)
        {
            live.removeGlobalOnLayoutListener(this);
        }
        else
        {
            live.removeOnGlobalLayoutListener(this);
        }
        int inset = MainActivity.getMainTabIndicator(activity).getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Margin is the tab indicator height minus 4 pixels, e.g. a 100px indicator gives a
        // 96px top margin.
        params.setMargins(0, inset - 4, 0, 0);
        view.setLayoutParams(params);
    }
}
