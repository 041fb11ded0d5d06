/*
 * Decodes a cached image file, stores the result in the memory cache under its path, then hands it
 * to the callback. getDrawableWithFallback starts it on a memory-cache miss. doInBackground does
 * the decode and cache insert, and onPostExecute does the delivery.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.net.DependencyManager;

import java.io.File;

class FileLoadTask extends ZAsyncTask<Void, Void, Bitmap> {

    final ImageLoader owner;
    final String path;
    final BitmapCallback callback;

    FileLoadTask(ImageLoader owner, String path, BitmapCallback callback) {
        this.owner = owner;
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return decodeFile(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverResult(bitmap);
    }

    protected Bitmap decodeFile(Void... params) {
        Bitmap loadedImage = null;
        File imageFile = new File(path);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inScaled off, the densities set below do not resize the decoded pixels.
        opts.inScaled = false;
        opts.inDensity = DependencyManager.getAssetResolutionDensity();
        opts.inTargetDensity = owner.resources.getDisplayMetrics().densityDpi;
        if (imageFile.exists()) {
            loadedImage = owner.loadFile(path, opts);
        }

        // cache the image in memory
        if (loadedImage != null) {
            owner.putCachedBitmap(path, loadedImage);
        }
        return loadedImage;
    }

    protected void deliverResult(Bitmap result) {
        if (callback != null) {
            // Called even when decoding failed or the file was absent, so callers get a null
            // bitmap, never onBitmapFailed.
            callback.onBitmapLoaded(result, path);
        }
    }
}
