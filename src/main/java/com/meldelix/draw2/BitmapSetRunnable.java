package com.meldelix.draw2;

import android.graphics.Bitmap;

/**
 * Runs on the main thread to set a loaded profile bitmap. The cell may have been rebound by then.
 */
class BitmapSetRunnable implements Runnable {
    final MatchListCell cell;
    final Bitmap bitmap;

    BitmapSetRunnable(MatchListCell cell, Bitmap bitmap) {
        this.cell = cell;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        if (cell.playerImage != null) {
            cell.playerImage.setImageBitmap(bitmap);
        }
    }
}
