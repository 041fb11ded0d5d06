/*
 * Adds the adapter's footer cell to its list, posted to the main thread when the adapter is built
 * elsewhere.
 */
package com.meldelix.draw2;

class AddFooterRunnable implements Runnable {

  final ListLoadingAdapter adapter;

  AddFooterRunnable(ListLoadingAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void run() {
    adapter.listView.addFooterView(adapter.footerView, null, false);
  }

}
