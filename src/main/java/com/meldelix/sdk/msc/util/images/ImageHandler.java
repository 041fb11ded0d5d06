/*
 * Serves bitmaps by integer key from three sources: an in-memory BitmapCache, files in an images
 * folder on storage, and an HTTP download. fetchImage answers at once from memory or disk. On a
 * miss it queues a FetchImageCommand and returns null or the default image, and the command later
 * hands the bitmap, or an error, to ImageListeners. Listeners waiting on the same key are grouped
 * in mDownloadingListeners so that only the first command for a key downloads it. Every access to
 * the memory cache locks on the cache object.
 */
package com.meldelix.sdk.msc.util.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.SDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageHandler {
    static final String LOG_TAG = ImageHandler.class.getSimpleName();
    private static final String IMAGE_LOC = "images";
    private Bitmap mDefaultImage;
    /**
     * Holds at most 20 pending downloads; the executor has no core threads and a maximum of one,
     * so downloads run one at a time and the worker ends after 60 s idle.
     */
    private BlockingQueue<Runnable> mWorkQueue = new ArrayBlockingQueue<Runnable>(20);
    private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, mWorkQueue, new ImageRejectedExecutionHandler());

    /**
     * Holds at most 25 bitmaps; entries pushed out are recycled only through clearCache.
     */
    private BitmapCache mImageCache = new BitmapCache(25);

    /**
     * Per image key, the listeners waiting on one download in progress; guarded by synchronizing
     * on the map itself.
     */
    HashMap<Integer, ArrayList<ImageListener>> mDownloadingListeners = new HashMap<Integer, ArrayList<ImageListener>>();

    public Bitmap fetchImage(Context ctx, String url, int imageKey, boolean crap, ImageListener listener, boolean returnNullNotDefault) {
        // Shorter overload that rounds corners and keeps downloaded images in memory.
        return fetchImage(ctx, url, imageKey, crap, listener, returnNullNotDefault, true, true);
    }

    public Bitmap fetchImage(Context ctx,
            String url,
            int imageKey,
            boolean crap,
            ImageListener listener,
            boolean returnNullNotDefault,
            boolean roundCorners,
            boolean cacheInMemory)
    {
        // With crap set, the disk and memory copies are deleted first, so getImage misses and a
        // fresh download is queued.
        if (crap) {
            Log.i(LOG_TAG, String.format("Clear image from cache/disk  %s", url));
            deleteImage(ctx, imageKey);
            deleteImageFromCache(imageKey);
        }

        // On a hit the listener is not called; only the queued command ever calls it, so callers
        // must use a non-null return value directly.
        Bitmap image = getImage(ctx, imageKey);
        if (image != null) {
            Log.i(LOG_TAG, String.format("Retrieve image from cache/disk  %s", url));
        } else {
            Log.i(LOG_TAG, String.format("Create task to fetch from server  %s", url));
            FetchImageCommand command = new FetchImageCommand(this, ctx, url, imageKey, listener, roundCorners, cacheInMemory);
            mThreadPoolExecutor.execute(command);
            Log.i(LOG_TAG, String.format("Return default image for now %s", url));
            image = returnNullNotDefault ? null : getDefaultImage(ctx);
        }

        return image;
    }

    public void clearCache(Context ctx, boolean clearAll) {
        synchronized (mImageCache) {
            if (clearAll) {
                mImageCache.clear();
            } else {
                mImageCache.clearPurged();
            }
        }

        // Downloads that are queued but not yet started are dropped; one already running carries
        // on.
        mThreadPoolExecutor.getQueue().clear();
    }

    final Bitmap getImage(Context ctx, long imageKey) {
        synchronized (mImageCache) {
            Bitmap bitmap = mImageCache.get(imageKey);
            if (bitmap != null) {
                // A recycled bitmap cannot be drawn, so it is dropped from memory and the disk
                // copy is loaded instead.
                if (!bitmap.isRecycled()) {
                    return bitmap;
                } else {
                    mImageCache.remove(imageKey);
                }
            }
            bitmap = SDUtils.checkSDForBitmap(ctx, imageKey, IMAGE_LOC);
            if (bitmap != null) {
                // Disk hits are moved into memory so the next lookup skips storage.
                mImageCache.put(imageKey, bitmap);
            }

            return bitmap;
        }
    }

    /**
     * Keeps an existing usable entry rather than replacing it, so a bitmap already handed out
     * stays the one in memory; a recycled entry is swapped for the new bitmap.
     */
    final void saveImageToCache(Bitmap bitmap, long imageKey) {
        synchronized (mImageCache) {
            Bitmap cached = mImageCache.get(imageKey);
            if (cached != null && cached.isRecycled()) {
                mImageCache.remove(imageKey);
                cached = null;
            }
            if (cached == null) {
                mImageCache.put(imageKey, bitmap);
            }
        }
    }

    final void deleteImageFromCache(long imageKey) {
        synchronized (mImageCache) {
            mImageCache.remove(imageKey);
        }
    }

    static void saveImage(Context ctx, Bitmap bitmap, long imageKey) {
        SDUtils.saveBitmapToSD(ctx, bitmap, imageKey, IMAGE_LOC);
    }

    static void deleteImage(Context ctx, long imageKey) {
        SDUtils.deleteImageFromSD(ctx, imageKey, IMAGE_LOC);
    }

    public static void deleteAllImagesFromSD(Context ctx) {
        SDUtils.deleteAllImagesFromSD(ctx, IMAGE_LOC);
    }

    private synchronized Bitmap getDefaultImage(Context ctx) {
        return mDefaultImage;
    }

    /**
     * Runs on the executor thread for one request: it joins or starts the download group for its
     * key, checks memory and disk again, and otherwise fetches over HTTP, stores the result and
     * notifies every listener waiting on the key.
     */
    static class FetchImageCommand implements Runnable {
        private final Context mContext;
        private final String mUrl;
        private final int mImageKey;
        private final ImageListener mListener;
        private final boolean mRoundCorners;
        private boolean mCacheInMemory;
        final ImageHandler handler;

        FetchImageCommand(ImageHandler handler, Context ctx, String url, int imageKey, ImageListener listener, boolean roundCorners, boolean cacheImageMemory) {
            this.handler = handler;
            mContext = ctx;
            mUrl = url;
            mImageKey = imageKey;
            mListener = listener;
            mRoundCorners = roundCorners;
            mCacheInMemory = cacheImageMemory;
        }

        @Override
        public void run() {
            boolean error = false;

            // The map is locked only around registering and notifying, never during network I/O.
            synchronized (handler.mDownloadingListeners) {
                ArrayList<ImageListener> listeners = handler.mDownloadingListeners.get(mImageKey);
                if (listeners == null) {
                    listeners = new ArrayList<ImageListener>();
                    handler.mDownloadingListeners.put(mImageKey, listeners);
                }
                listeners.add(mListener);
                // another command for this key is already loading it and will notify this listener
                if (listeners.size() > 1) {
                    return;
                }
            }

            // A command queued earlier for the same key may have finished after fetchImage missed,
            // so memory and disk are checked again before downloading.
            Bitmap bitmap = handler.getImage(mContext, mImageKey);

            if (bitmap != null) {
                Log.i(LOG_TAG, String.format("Image already loaded for user %s", mImageKey));
                synchronized (handler.mDownloadingListeners) {
                    ArrayList<ImageListener> listeners = handler.mDownloadingListeners.get(mImageKey);
                    for (ImageListener listener : listeners) {
                        listener.onDownloadImage(mUrl, mImageKey, bitmap);
                    }
                    listeners.clear();
                    handler.mDownloadingListeners.remove(mImageKey);
                }
                mListener.onDownloadImage(mUrl, mImageKey, bitmap);
            } else {
                Log.i(LOG_TAG, String.format("Loading image for user %s (%s)", mImageKey, mUrl));
                HttpClient httpClient = new DefaultHttpClient();
                final HttpParams params = httpClient.getParams();
                // The connect timeout and the read timeout for the body are both set here.
                HttpConnectionParams.setConnectionTimeout(params, 30000);
                HttpConnectionParams.setSoTimeout(params, 30000);

                HttpGet request = new HttpGet(mUrl);
                HttpResponse response;
                try {
                    response = httpClient.execute(request);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();

                    // A body that BitmapFactory cannot decode gives null and is treated as an
                    // error below.
                    bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        Bitmap rounded;

                        if (mRoundCorners) {
                            rounded = MSCUtils.roundImageCorners(bitmap, false);
                            bitmap.recycle(); // the old one isn't used anymore, so we don't need to wait for the gc to get it
                        } else {
                            rounded = bitmap;
                        }

                        // The disk copy is written even when cacheInMemory is false, so later
                        // getImage calls still find the image on storage.
                        saveImage(mContext, rounded, mImageKey);

                        if (mCacheInMemory) {
                            handler.saveImageToCache(rounded, mImageKey);
                        }

                        // All grouped listeners, this command's own included, get the same bitmap,
                        // and the key's entry is removed so a later request starts a new group.
                        synchronized (handler.mDownloadingListeners) {
                            ArrayList<ImageListener> listeners = handler.mDownloadingListeners.get(mImageKey);
                            for (ImageListener listener : listeners) {
                                listener.onDownloadImage(mUrl, mImageKey, rounded);
                            }
                            listeners.clear();
                            handler.mDownloadingListeners.remove(mImageKey);
                        }
                    } else {
                        error = true;
                    }
                } catch (ClientProtocolException e) {
                    error = true;
                    Log.e(LOG_TAG, "Error while loading image", e);
                } catch (IOException e) {
                    error = true;
                    Log.e(LOG_TAG, "Error while loading image", e);
                } catch (Exception e) {
                    error = true;
                    Log.e(LOG_TAG, "Error while loading image", e);
                } finally {
                    // On any failure the key's disk and memory copies are cleared, and every
                    // listener waiting on the key gets onDownloadImageError.
                    if (error) {
                        deleteImage(mContext, mImageKey);
                        handler.deleteImageFromCache(mImageKey);
                        synchronized (handler.mDownloadingListeners) {
                            ArrayList<ImageListener> listeners = handler.mDownloadingListeners.get(mImageKey);
                            for (ImageListener listener : listeners) {
                                listener.onDownloadImageError(mUrl, mImageKey);
                            }
                            listeners.clear();
                            handler.mDownloadingListeners.remove(mImageKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only logs the dropped task: the rejected download never runs and its listener is never
     * called.
     */
    static class ImageRejectedExecutionHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Log.d(LOG_TAG, "Rejected execution of runnable to download image");
        }

    }
}
