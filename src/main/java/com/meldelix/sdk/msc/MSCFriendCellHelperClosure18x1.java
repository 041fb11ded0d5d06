package com.meldelix.sdk.msc;

import android.graphics.Bitmap;

/**
 * Sets a downloaded picture on the cell's view, on the view's thread.
 */
final class MSCFriendCellHelperClosure18x1 implements Runnable {
  final MSCFriendCellHelperClosure18 closure;
  final Bitmap image;

  MSCFriendCellHelperClosure18x1(MSCFriendCellHelperClosure18 closure, Bitmap image) {
    this.closure = closure;
    this.image = image;
  }

  @Override
  public void run() {
    this.closure.imageView.setImageBitmap(this.image);
  }
}
