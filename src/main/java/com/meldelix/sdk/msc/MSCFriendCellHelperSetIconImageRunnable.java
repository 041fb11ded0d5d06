/*
 * Runnable that sets one bitmap on the ImageView held by the listener that created it.
 */
package com.meldelix.sdk.msc;

import android.graphics.Bitmap;

/**
 * Sets a downloaded picture on the cell's view, on the view's thread.
 */
final class MSCFriendCellHelperSetIconImageRunnable implements Runnable {
  /**
   * The listener itself is kept, and its imageView field is read only when run() executes.
   */
  final MSCFriendCellHelperIconImageListener closure;
  final Bitmap image;

  MSCFriendCellHelperSetIconImageRunnable(MSCFriendCellHelperIconImageListener closure, Bitmap image) {
    this.closure = closure;
    this.image = image;
  }

  @Override
  public void run() {
    this.closure.imageView.setImageBitmap(this.image);
  }
}
