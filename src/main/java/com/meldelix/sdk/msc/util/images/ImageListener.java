/*
 * Receives the result of an ImageHandler download: either the decoded bitmap or a failure, each
 * with the URL and key.
 */
package com.meldelix.sdk.msc.util.images;

import android.graphics.Bitmap;

public interface ImageListener {
    public void onDownloadImage(String url, Integer key, Bitmap bitmap);
    public void onDownloadImageError(String url, Integer key);
}
