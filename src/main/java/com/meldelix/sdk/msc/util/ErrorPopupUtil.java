/*
 * Shows an inflated error tooltip above an anchor view. The constructor inflates the layout and
 * attaches a one-shot layout listener; showErrorPopup sets the texts, hides the arrow, records the
 * anchor's window y and shows the popup at the stored y, after which the listener moves it up by
 * its own height. The listener reads and writes the package-private fields directly.
 */
package com.meldelix.sdk.msc.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelix.sdk.wfn.manager.R;

public class ErrorPopupUtil
{
  PopupWindow mErrPopup;
  View mErrPopupView;
  /**
   * Both start at 0, so the first showing appears at y 0 until the layout listener runs; since the
   * listener then removes itself, later showings reuse the y it computed.
   */
  int mErrPopupY = 0;
  int mAlertIconY = 0;

    public ErrorPopupUtil(final View anchorStatusIconView) {
        this.initPopup(anchorStatusIconView);
    }

    private void initPopup(final View anchorStatusIconView) {
        this.mErrPopupView = LayoutInflater.from(anchorStatusIconView.getContext()).inflate(R.layout.zauth_tooltip_error_username, null);
        this.mErrPopup = new PopupWindow(this.mErrPopupView, -1, -2);
        this.mErrPopupView.getViewTreeObserver().addOnGlobalLayoutListener(new ErrorPopupLayoutListener(this));
    }
    
    /**
     * heading and status are string resource ids, passed to setText(int).
     */
    public void showErrorPopup(final View anchorView, final int heading, final int status) {
        if (this.mErrPopupView != null && this.mErrPopup != null) {
            ((TextView)this.mErrPopupView.findViewById(R.id.zauth_tooltip_heading)).setText(heading);
            ((TextView)this.mErrPopupView.findViewById(R.id.zauth_tooltip_body)).setText(status);
            ((ImageView)this.mErrPopup.getContentView().findViewById(R.id.zauth_tooltip_down_arrow)).setVisibility(View.GONE);
            final int[] array = new int[2];
            // Only the y of the anchor's window position is kept; the listener aligns the popup's
            // bottom edge to it.
            anchorView.getLocationInWindow(array);
            this.mAlertIconY = array[1];
            this.mErrPopup.setAnimationStyle(16973828);
            // Gravity 1 centres horizontally; x 5 matches the listener's inset.
            this.mErrPopup.showAtLocation(anchorView, 1, 5, this.mErrPopupY);
        }
    }
    
    public void dismissPopup() {
        ZAuthUtils.dismissPopupIfShowing(this.mErrPopup);
    }
}
