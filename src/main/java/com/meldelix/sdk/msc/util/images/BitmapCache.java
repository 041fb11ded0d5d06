/*
 * Wraps an LruCache keyed by the decimal string of a long, and puts off recycling bitmaps that
 * leave it. Each bitmap that is evicted, removed or replaced is remembered through a weak
 * reference. Only clearPurged, or clear, which evicts everything first, recycles those that are
 * still alive, so callers decide when released bitmaps stop being drawable.
 */
package com.meldelix.sdk.msc.util.images;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.meldelix.sdk.msc.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BitmapCache {
    private static final String LOG_TAG = "BitmapCache";

    LruCache<String, Bitmap> mCache;
    /**
     * Bitmaps that have left the cache, held weakly so the garbage collector can still take them
     * before clearPurged runs.
     */
    List<WeakReference<Bitmap>> mPurgedBitmaps = new ArrayList<WeakReference<Bitmap>>();

    public BitmapCache(int maxSize)
    {
        // No sizeOf override is given, so maxSize counts entries: with 25, the 26th distinct put
        // evicts the least recently used one.
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Putting the same bitmap again under its key fires this callback with equal old
                // and new values; skipping that case keeps a live entry off the purge list.
                if (oldValue != null && newValue != oldValue) {
                    Log.d(LOG_TAG, "recycle image in cache for " + key + ", cache size is now " + mCache.size());
                    mPurgedBitmaps.add(new WeakReference<Bitmap>(oldValue));
                }
            }
        };
    }

    public Bitmap get(long key) {
        String keyString = Long.toString(key);
        Log.d(LOG_TAG, "returning image from cache for " + keyString + ", cache size is now " + mCache.size());
        return mCache.get(keyString);
    }

    public void put(long key, Bitmap bitmap) {
        String keyString = Long.toString(key);
        mCache.put(keyString, bitmap);
        Log.d(LOG_TAG, "put image in cache for " + keyString + ", cache size is now " + mCache.size());
    }

    public void remove(long key) {
        String keyString = Long.toString(key);
        mCache.remove(keyString);
        Log.d(LOG_TAG, "remove image in cache for " + keyString + ", cache size is now " + mCache.size());
    }

    public void clear() {
        mCache.evictAll();
        Log.d(LOG_TAG, "evict all images in cache, cache size is now " + mCache.size());
        clearPurged();
    }

    public void clearPurged() {
        for (WeakReference<Bitmap> bitmapRef : mPurgedBitmaps) {
            Bitmap bitmap = bitmapRef.get();
            if (bitmap != null)
                bitmap.recycle();
        }
        mPurgedBitmaps.clear();
    }
}
