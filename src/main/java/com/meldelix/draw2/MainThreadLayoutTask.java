/*
 * Runnable that UiUtils.runWhenLaidOut posts to the main looper, so the one-shot layout listener
 * is registered on the UI thread.
 */
package com.meldelix.draw2;

import android.view.View;

final class MainThreadLayoutTask implements Runnable {

    final View view;
    final Runnable action;

    MainThreadLayoutTask( final View view, final Runnable action ) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void run() {
        UiUtils.runWhenLaidOutNow(view, action);
    }
}
