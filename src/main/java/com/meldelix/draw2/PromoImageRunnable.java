/*
 * Sets a loaded bitmap on a promo link cell's picture view; PromoLinkCell posts it to the main
 * looper after matching the tag.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

class PromoImageRunnable implements Runnable {
    final PromoLinkCell cell;
    final Bitmap bitmap;
    
    PromoImageRunnable(PromoLinkCell owner, Bitmap bmp) {
        cell = owner;
        bitmap = bmp;
    }
    
    @Override public void run()
    {
        if (cell.pictureView != null){
            cell.pictureView.setImageBitmap(bitmap);
        }
    }
}
