/*
 * Applies the spinner visibility and the footer layout again once the list is laid out, unless the
 * adapter is destroyed.
 */
package com.meldelix.draw2;

class UpdateFooterRunnable implements Runnable {

  final ListLoadingAdapter adapter;

  UpdateFooterRunnable(ListLoadingAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void run() {
    if (!adapter.isDestroyed()) {
      adapter.setLoadingVisible(adapter.loading);
      adapter.updateFooter();
    }
  }

}
