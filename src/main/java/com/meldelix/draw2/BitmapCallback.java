/*
 * Receives a loaded bitmap or a failure for a cache key, and says whether a thumbnail is wanted.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

public interface BitmapCallback {
    public void onBitmapLoaded(Bitmap bitmap, String cacheKey);
    public void onBitmapFailed(String cacheKey);
    public boolean wantsThumbnail();
}
