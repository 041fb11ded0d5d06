/*
 * Runs a refresh callback on the main thread once finishRefreshAsync has posted it to the
 * adapter's handler.
 */
package com.meldelix.draw2;

class RefreshDoneRunnable implements Runnable {

  final Runnable callback;
  final ListLoadingAdapter adapter;

  RefreshDoneRunnable(ListLoadingAdapter adapter, Runnable callback) {
    this.adapter = adapter;
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.run();
  }

}
