/*
 * Runs on the main thread to set the bitmap on the target's view, doing nothing if the view has
 * been collected in the meantime.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageViewUpdater implements Runnable {

   final ImageViewTarget target;
   final Bitmap bitmap;

   ImageViewUpdater(ImageViewTarget target, Bitmap bitmap) {
      this.target = target;
      this.bitmap = bitmap;
   }

   @Override 
   public void run() {
      ImageView view = target.viewRef.get();
      if (view != null) {
         view.setImageBitmap(bitmap);
      }
   }   
}
