/*
 * Receives the result of an image download for one ImageView. On success it posts a
 * MSCFriendCellHelperSetIconImageRunnable that puts the bitmap on that view; failures leave the
 * view as it is.
 */
package com.meldelix.sdk.msc;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.meldelix.sdk.msc.util.images.ImageListener;

final class MSCFriendCellHelperIconImageListener implements ImageListener {
  /**
   * Kept as a field because the posted runnable reads it back through this listener.
   */
  final ImageView imageView;

  MSCFriendCellHelperIconImageListener(ImageView imageView) {
    this.imageView = imageView;
  }

  @Override
  public void onDownloadImage(String url, Integer position, Bitmap image) {
    // The download callback may arrive off the UI thread, so the bitmap is handed to the view's
    // message queue rather than set here.
    this.imageView.post(new MSCFriendCellHelperSetIconImageRunnable(this, image));
  }

  /**
   * Errors are ignored, so the view keeps whatever image it already shows.
   */
  @Override
  public void onDownloadImageError(String url, Integer position) {}
}
