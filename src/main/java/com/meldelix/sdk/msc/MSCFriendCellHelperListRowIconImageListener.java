/*
 * Applies a downloaded bitmap to a ListView row only if that row still shows the position the
 * download was requested for. The check runs on the image view's message queue. It looks the view
 * up by a tag equal to that position rather than writing straight to the stored imageView.
 */
package com.meldelix.sdk.msc;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldelix.sdk.msc.util.images.ImageListener;

final class MSCFriendCellHelperListRowIconImageListener implements ImageListener {
  final ImageView imageView;
  final ListView listView;
  final int viewListPosition;

  /**
   * viewListPosition is the row the download was requested for, checked against the view's current
   * row before applying.
   */
  MSCFriendCellHelperListRowIconImageListener(ImageView imageView, ListView listView, int viewListPosition) {
    this.imageView = imageView;
    this.listView = listView;
    this.viewListPosition = viewListPosition;
  }

  @Override
  public void onDownloadImage(String url, final Integer position, final Bitmap image) {
    // The position and url from the downloader are ignored; only the stored viewListPosition
    // decides where the image goes.
    this.imageView.post(new Runnable() {
      @Override
      public void run() {
        // The requested row doubles as the view tag (the download key is the url's), so a
        // recycled row that was retagged for another row is not found here.
        View v = listView.findViewWithTag(viewListPosition);

        // only apply the image if the tagged view still belongs to the requested row
        if(v instanceof ImageView && listView.getPositionForView(v) == viewListPosition) {
          ((ImageView)v).setImageBitmap(image);
          // Clearing the tag stops a later callback with the same position from matching this view
          // again.
          v.setTag(null);
        }
      }
    });
  }

  /**
   * Failures leave the row's current image and tag in place.
   */
  @Override
  public void onDownloadImageError(String url, Integer position) {}
}
