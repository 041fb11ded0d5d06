/*
 * Positions the username error popup once its view has been laid out and its height and width are
 * known, then unregisters itself. It reads the alert icon's y from the fragment and stores the
 * computed popup y back in mUnErrPopupY before updating mUnErrPopup.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.view.ViewTreeObserver;

/* While percolating errors on username, we want to dynamically position the popup */
class ZAuthAccountSignupFragmentUsernamePopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Fragment whose popup fields are read and written on each layout pass.
     */
    final ZAuthAccountSignupFragment fragment;

    ZAuthAccountSignupFragmentUsernamePopupLayoutListener(ZAuthAccountSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Places the popup's bottom edge at the alert icon; e.g. icon at y=400 with a 120-pixel
        // popup gives y=280.
        this.fragment.mUnErrPopupY = this.fragment.mUnAlertIconY - this.fragment.mUnErrPopupView.getHeight();
        // Inset 5 pixels from the left and 10 narrower in total, keeping the existing height (-1).
        this.fragment.mUnErrPopup.update(5, this.fragment.mUnErrPopupY, this.fragment.mUnErrPopupView.getWidth() - 10, -1);
        // Removed after one pass because the measured size is only needed once; leaving it would
        // reposition on every layout.
        this.fragment.mUnErrPopupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
