/*
 * Wraps an InputStream so decodeWithRetry can rerun decode after an out-of-memory error. The Rect
 * is passed to decodeStream as its padding out-parameter.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

class StreamBitmapSource implements BitmapSource {

    final ImageLoader owner;
    final InputStream stream;
    final Rect region;
    final BitmapFactory.Options options;
    final String key;

    StreamBitmapSource(ImageLoader owner, InputStream stream, Rect region, BitmapFactory.Options options, String key) {
        this.owner = owner;
        this.stream = stream;
        this.region = region;
        this.options = options;
        this.key = key;
        if (stream != null && stream.markSupported()) {
            // Marking at construction lets each decode rewind to the start; if mark is
            // unsupported, a second decode reads from wherever the first stopped.
            stream.mark(Integer.MAX_VALUE);
        }
    }

    @Override
    public Bitmap decode() {
        if (stream != null && stream.markSupported()) {
            try {
                // A failed reset is swallowed, so decoding then continues from the current
                // position.
                stream.reset();
            } catch (IOException io) {
                // this shouldn't explode, but just in case we just won't be able to reset
                // no guarantees now
            }
        }
        // A null stream yields null, not an exception.
        return (stream != null) ? BitmapFactory.decodeStream(stream, region, options) : null;
    }

    @Override
    public String getKey() {
        return key;
    }
}
