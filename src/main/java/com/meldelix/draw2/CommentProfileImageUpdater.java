/*
 * Applies a loaded profile bitmap to a comment cell on the main thread.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

class CommentProfileImageUpdater implements Runnable {
  final CommentCellView cell;
  final String url;
  final Bitmap bitmap;

  CommentProfileImageUpdater(CommentCellView cell, String url, Bitmap bitmap) {
    this.cell = cell;
    this.url = url;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    if (cell.profileImage != null) {
      // Dropped when the tag names another URL because the cell was rebound.
      if (url.equals(cell.profileImage.getTag())) {
        cell.profileImage.setImageBitmap(bitmap);
      }
    }
  }
}
