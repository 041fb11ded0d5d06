/*
 * Static helper that returns a new bitmap and leaves the source unchanged.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Bitmap helpers for images handed to the game.
 */
public class BitmapScaler {

    /**
     * A copy of the bitmap with a transparent border of the given width on every side.
     */
    public static Bitmap addPadding(Bitmap bitmap, int padding) {
        // Each axis grows by twice the padding, e.g. a 100x50 bitmap with padding 4 becomes
        // 108x58, and a new ARGB_8888 bitmap starts fully transparent.
        Bitmap padded = Bitmap.createBitmap(bitmap.getWidth() + 2 * padding, bitmap.getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
        new Canvas(padded).drawBitmap(bitmap, padding, padding, null);
        return padded;
    }
}
