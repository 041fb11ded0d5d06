/*
 * Ends the pull-to-refresh spinner once an adapter refresh has finished, unless the adapter was
 * destroyed in the meantime.
 */
package com.meldelix.draw2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class CompleteRefreshRunnable implements Runnable {

  final PullToRefreshBase pullView;
  final ListLoadingAdapter adapter;

  CompleteRefreshRunnable(ListLoadingAdapter adapter, PullToRefreshBase pullView) {
    this.adapter = adapter;
    this.pullView = pullView;
  }
  @Override
  public void run() {
    if (!adapter.isDestroyed()) {
      pullView.onRefreshComplete();
    }
  }

}
