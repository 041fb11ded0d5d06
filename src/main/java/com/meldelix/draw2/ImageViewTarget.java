/*
 * A BitmapCallback that puts a delivered full-size bitmap into an ImageView. It holds the view
 * only weakly and posts the update to the main thread through ImageViewUpdater. The view's tag
 * marks the URL the view expects.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageViewTarget implements BitmapCallback {
      
   protected final WeakReference<ImageView> viewRef;
   
   /**
    * This constructor sets no tag, so a delivery only lands if the view's tag was set elsewhere to
    * the same URL.
    */
   public ImageViewTarget(ImageView imageView) {
      viewRef = new WeakReference<ImageView>(imageView);
   }
   
   /**
    * A null view leaves viewRef null, so deliveries do nothing.
    */
   public ImageViewTarget(ImageView imageView, String url) {
           
      if (imageView != null) {
         viewRef = new WeakReference<ImageView>(imageView);
         imageView.setTag(url);
      } else {
         viewRef = null;
      } 
   }
   
   protected String lastUrl = null;
   
   @Override
   public void onBitmapLoaded(Bitmap bitmap, String url) {
      
      // lastUrl is recorded before the view checks, so a repeat delivery of the same URL is
      // skipped even if the first one was dropped for a tag mismatch.
      if (lastUrl == null || !lastUrl.equals(url)) {
      
         lastUrl = url;
         
         ImageView view = viewRef != null ? viewRef.get() : null;
         
         // only update a view that still shows this url
         if (url != null && view != null && url.equals(view.getTag())) {
            
            Handler handler = new Handler(Looper.getMainLooper());
            
            handler.post(new ImageViewUpdater(this, bitmap));
         }
      }
   }
   
   @Override
   public void onBitmapFailed(String url) {
      
   }

   @Override
   public boolean wantsThumbnail() {
      return false;
   }
}
