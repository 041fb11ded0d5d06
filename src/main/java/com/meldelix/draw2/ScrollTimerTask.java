/*
 * Timer task whose run only calls postInvalidate, which may be called from the timer's background
 * thread and makes the view redraw on its UI thread.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.ScrollingTiledView;

import java.util.TimerTask;

/**
 * Each tick redraws the tiled background one step further.
 */
public class ScrollTimerTask extends TimerTask {
    final ScrollingTiledView view;

    public ScrollTimerTask(ScrollingTiledView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.postInvalidate();
    }
}
