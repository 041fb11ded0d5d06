/*
 * Decodes an in-memory encoded image; decode can be repeated because the whole array is reread
 * from offset zero each time.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class ByteArrayBitmapSource implements BitmapSource {

    final ImageLoader owner;
    final byte[] data;
    final String key;

    ByteArrayBitmapSource(ImageLoader owner, byte[] data, String key) {
        this.owner = owner;
        this.data = data;
        this.key = key;
    }

    @Override
    public Bitmap decode() {
        // data must be non-null; loadBytes rejects null and empty arrays before building this.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    public String getKey() {
        return key;
    }
}
