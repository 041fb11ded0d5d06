package com.meldelix.draw2;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

final class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Keep a copy of the original since runnable will be nulled on complete.
     */
    final Runnable action;

    final ViewTreeObserver observer;

    /**
     * Stored for one-time execution.
     */
    private Runnable pendingAction;

    /**
     * Creates a global layout listener that will execute the provided action the first time the View is laid out, and subsequently remove itself.
     */
    OneShotLayoutListener( final Runnable action, final ViewTreeObserver observer ) {
        this.action = action;
        this.observer = observer;
        this.pendingAction = action;
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {

        // run if we haven't yet
        if ( pendingAction != null ) {
            pendingAction.run();
            // Cleared after running, so later layout passes do nothing even if removing the
            // listener fails.
            pendingAction = null;
        }

        // and if we can, we remove ourselves
        if ( observer.isAlive() ) {
            // API 16 renamed the removal method. Older versions only have the misspelled one.
            if ( Build.VERSION.SDK_INT < 16 ) {
                observer.removeGlobalOnLayoutListener(this);
            }
            else {
                observer.removeOnGlobalLayoutListener(this);
            }
        }
    }
}
