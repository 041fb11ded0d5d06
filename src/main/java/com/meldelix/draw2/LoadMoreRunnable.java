/*
 * Posted when scrolling nears the list's end; asks the adapter for the next page unless it was
 * destroyed.
 */
package com.meldelix.draw2;

class LoadMoreRunnable implements Runnable {

  final ListLoadingAdapter adapter;

  LoadMoreRunnable(ListLoadingAdapter adapter) {
    this.adapter = adapter;
  }
  @Override
  public void run() {
    if (!adapter.isDestroyed()) {
      adapter.loadMore();
    }
  }

}
