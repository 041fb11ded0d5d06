/*
 * Decodes an image file by path with the caller's options; the path also serves as the key.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class FileBitmapSource implements BitmapSource {

    final ImageLoader owner;
    final String path;
    final BitmapFactory.Options options;

    FileBitmapSource(ImageLoader owner, String path, BitmapFactory.Options options) {
        this.owner = owner;
        this.path = path;
        this.options = options;
    }


    @Override
    public Bitmap decode() {
        // Each call reopens and rereads the file, so the retry after an out-of-memory error starts
        // from the beginning.
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public String getKey() {
        return path;
    }
}
