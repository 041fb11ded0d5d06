/*
 * Cancels an error toast when its view is touched; returning true consumes the touch so nothing
 * else handles it.
 */
package com.meldelix.draw2;

import android.view.MotionEvent;
import android.view.View;

class DismissOnTouchListener implements View.OnTouchListener {

  final ErrorToast toast;

  DismissOnTouchListener(ErrorToast toast) {
    this.toast = toast;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    toast.cancel();
    return true;
  }

}
