/*
 * Weighs each cached bitmap by its byte size, so the limit passed to the constructor is a byte
 * budget, as ImageLoader gives it megabytes times 1024 times 1024.
 */
package com.meldelix.draw2;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * Subclass of LruCache that cares about size of bitmaps.
 */
class BitmapLruCache extends LruCache<String, Bitmap> {

    final ImageLoader owner;

    BitmapLruCache(ImageLoader owner, int size) {
        super(size);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitty) {
        return sizeOfBitmap(key, bitty);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected int sizeOfBitmap(String key, Bitmap bitty) {
        // Before API 12, row bytes times height gives the same count; for example, a 100x100
        // ARGB_8888 bitmap has 400-byte rows, so 40000 bytes.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) ? bitty.getByteCount() : bitty.getRowBytes() * bitty.getHeight();
    }
}
