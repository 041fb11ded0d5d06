package com.meldelix.sdk.msc.util;

import android.view.ViewTreeObserver;

/**
 * One-shot layout callback that places the error popup above the recorded icon position.
 */
class ErrorPopupLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final ErrorPopupUtil this$0;
  
  ErrorPopupLayoutListener(ErrorPopupUtil paramErrorPopupUtil)
  {
    this.this$0 = paramErrorPopupUtil;
  }
  
  public void onGlobalLayout()
  {
    // once measured, move the popup above the alert icon
    this.this$0.mErrPopupY = this.this$0.mAlertIconY - this.this$0.mErrPopupView.getHeight();
    // Example: with the icon at y=800 and a popup height of 120, the popup goes to y=680, at its
    // own width minus 10. The listener is removed so this placement happens only once.
    this.this$0.mErrPopup.update(5, this.this$0.mErrPopupY, this.this$0.mErrPopupView.getWidth() - 10, -1);
    this.this$0.mErrPopupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }
}
