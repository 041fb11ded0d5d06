/*
 * Bundles a header and a bitmap so that setting the picture can be queued as one task and run
 * later.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

import com.meldelix.draw2.ui.UserProfileHeader;

/**
 * Shows a loaded profile picture; runs on the main thread.
 */
public class BitmapUpdateRunnable implements Runnable {
    final UserProfileHeader header;
    final Bitmap bitmap;

    public BitmapUpdateRunnable(UserProfileHeader header, Bitmap bitmap) {
        this.header = header;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        header.setPictureBitmap(bitmap);
    }
}
