/*
 * Decodable bitmap input for decodeWithRetry, which may call decode twice and logs getKey.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

interface BitmapSource {

    Bitmap decode();
    String getKey();

}
