/*
 * Toast at the top, across the full width, that shows the could-not-refresh string.
 * showRefreshFailed builds it on the main thread and queues it with the sync manager.
 */
package com.meldelix.draw2;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

public class RefreshFailedToast extends CustomToast {

  public RefreshFailedToast(boolean top) {
    super();
    messageView.setLocalizedText(R.string.package_app, R.string.key_app_could_not_refresh);
    // When top is true the offset is 84 dp, otherwise 40 dp, and it is converted to pixels for the
    // gravity offset.
    this.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, UiUtils.dpToPx(SomethingApplication.getAppContext(), top ? 84 : 40));
  }

  public RefreshFailedToast() {
    this(true);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.cnr_toast_layout;
  }

  public static void showRefreshFailed() {
    showRefreshFailed(true);
  }

  public static void showRefreshFailed(final boolean top) {
    // Posting lets callers on any thread use this, while the toast itself is built on the main
    // thread.
    new Handler(Looper.getMainLooper()).post(new ShowRefreshToastRunnable(top));
  }

}
