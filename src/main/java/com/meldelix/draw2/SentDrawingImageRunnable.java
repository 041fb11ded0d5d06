package com.meldelix.draw2;

import android.graphics.Bitmap;

/**
 * Applies an avatar on the main thread only if the cell still shows the same sender.
 */
class SentDrawingImageRunnable implements Runnable {
    final SentDrawingCell cell;
    final Bitmap bitmap;
    
    SentDrawingImageRunnable(SentDrawingCell owner, Bitmap bmp) {
        cell = owner;
        bitmap = bmp;
    }
    
    @Override public void run()
    {
        // fromUserId is null if the last bind had no sender, and then nothing is applied.
        if (cell.pictureView != null && cell.fromUserId != null && cell.fromUserId.equals(cell.pictureView.getTag()))
        {
            cell.pictureView.setImageBitmap(bitmap);
        }
    }
}
