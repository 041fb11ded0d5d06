/*
 * Builds a refresh-failed toast on the main thread and gives it to the sync manager's queue
 * instead of showing it directly.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

final class ShowRefreshToastRunnable implements Runnable {

  final boolean showFromTop;

  ShowRefreshToastRunnable(boolean showFromTop) {
    this.showFromTop = showFromTop;
  }

  @Override
  public void run() {
    RefreshFailedToast t = new RefreshFailedToast(showFromTop);
    SomethingApplication.getSyncManager().enqueue(t);
  }
}
