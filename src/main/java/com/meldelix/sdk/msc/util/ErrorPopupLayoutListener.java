/*
 * One-shot layout listener: once the error popup's content is laid out, it moves the popup so its
 * bottom sits at the anchor's recorded y, then removes itself.
 */
package com.meldelix.sdk.msc.util;

import android.view.ViewTreeObserver;

class ErrorPopupLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final ErrorPopupUtil popupUtil;
  
  ErrorPopupLayoutListener(ErrorPopupUtil errorPopupUtil)
  {
    this.popupUtil = errorPopupUtil;
  }
  
  public void onGlobalLayout()
  {
    // once measured, move the popup above the alert icon
    this.popupUtil.mErrPopupY = this.popupUtil.mAlertIconY - this.popupUtil.mErrPopupView.getHeight();
    // x 5 and width minus 10 leave 5 pixels each side, and -1 leaves the height unchanged.
    // Example: icon y 400, content height 120, popup top 280.
    this.popupUtil.mErrPopup.update(5, this.popupUtil.mErrPopupY, this.popupUtil.mErrPopupView.getWidth() - 10, -1);
    this.popupUtil.mErrPopupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }
}
