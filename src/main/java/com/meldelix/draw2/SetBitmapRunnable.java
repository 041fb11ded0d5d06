/*
 * Sets a loaded bitmap on a user cell's image on the main thread. It does so only while the
 * image's tag still equals the key the bitmap arrived under, so a late load is dropped.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

class SetBitmapRunnable implements Runnable {
    final UserListCell cell;
    final String url;
    final Bitmap bitmap;
    
    SetBitmapRunnable(UserListCell cell, String url, Bitmap bitmap) {
        this.cell = cell;
        this.url = url;
        this.bitmap = bitmap;
    }
    
    @Override
    public void run() {
        if (cell.playerImage != null && (url.equals(cell.playerImage.getTag()))) {
            cell.playerImage.setImageBitmap(bitmap);
        }
    }
}
