package com.meldelix.draw2;

import com.squareup.otto.Subscribe;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMUserVO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads and caches bitmaps.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    // thumbnail widths, sorted ascending
    public static final int[] thumbWidths =
        new int[] {192, 320};

    // old devices use ARGB_4444 to reduce memory pressure
    static final Bitmap.Config bitmapConfig = (SomethingApplication.isOldAndroid() ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
    static final Bitmap.Config fallbackBitmapConfig = (SomethingApplication.isOldAndroid() ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);

    // Handles bitmap cache interactions
    private LruCache<String, Bitmap> memoryCache;

    private int memoryClass;
    private int bucketWidth;
    final Object diskLock = new Object(); // guards disk cache access
    private int thirdScreenWidth;

    /**
     * Chooses the worker count and memory-cache size from memoryClass, picks the thumbnail bucket
     * that fits the screen width, and registers on the event bus. The executor and cache are built
     * before the field initializers below are read, so their order here matters only within this
     * constructor.
     */
    public ImageLoader(Resources res, int memoryClass) {
        this.memoryClass = memoryClass;
        // Core and max pool sizes are equal and the queue is unbounded, so the pool never grows
        // past threadCount() and extra tasks wait in priority order.
        executor = new ThreadPoolExecutor(threadCount(), threadCount(), 1, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        // computeCacheSize() is in megabytes; for example memoryClass 96 gives 96/4 = 24 MB, or
        // 25165824 bytes of bitmap data, as measured by BitmapLruCache.sizeOf.
        memoryCache = new BitmapLruCache(this, computeCacheSize() * 1024 * 1024);
        callbacksByUrl = new HashMap<String, Collection<BitmapCallback>>();
        downloadTasks = new HashMap<String, ImageLoadTask>();
        resources = res;

        // compile the expiration times for all the cache folders (in milliseconds)
        expirationByFolder = new HashMap<String, Long>(3);
        // Disk cache lifetimes in milliseconds: feed 86400000 (24 h), profile 43200000 (12 h),
        // misc 28800000 (8 h). These keys are also the only folder names initDiskCache creates.
        expirationByFolder.put("feed",    (1000l * 60l * 60l * 24l));
        expirationByFolder.put("profile", (1000l * 60l * 60l * 12l));
        expirationByFolder.put("misc",    (1000l * 60l * 60l *  8l));

        // find an asset size that will accommodate this screen
        int i, j = thumbWidths.length;
        Display display = ((WindowManager)SomethingApplication.getAppContext().getSystemService("window")).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        i = metrics.widthPixels;

        // choose the biggest bucket that we have that's not too big for the screen.
        bucketWidth = thumbWidths[0];
        // A 300 px wide screen keeps 192; a 720 px screen ends at 320. A screen narrower than the
        // smallest bucket still gets thumbWidths[0].
        for (int index=0; index < j; index++) {
            if (i < thumbWidths[index]) break;  // buckets are sorted ascending size
            bucketWidth = thumbWidths[index];
        }
        // For example, a 1080 px wide screen gives 360.
        thirdScreenWidth = (int) (i / 3.0f);

        SomethingApplication.getEventBus().register(this);
    }

    private final AtomicInteger nextId = new AtomicInteger(0);
    final ThreadPoolExecutor executor;
    final Resources resources;

    private final Map<String, Long> expirationByFolder;
    private final boolean paused = false;

    // maps each URL to the callbacks waiting for it, so all callers can be notified
    final Map<String, Collection<BitmapCallback>> callbacksByUrl;
    // to safely cancel all existing tasks, they are also tracked in a map associating
    // their URL ids with their Tasks.
    final Map<String, ImageLoadTask> downloadTasks;
    // whether the disk cache folders are ready
    boolean cacheReady = false;
    // root directory of the disk cache
    String cacheDir;

    public int threadCount() {
        // Thresholds are memoryClass in megabytes, as reported to the constructor.
        if (memoryClass >= 64) {        // new and shiny
            return 6;
        } else if (memoryClass >= 32) { // reasonable
            return 3;
        } else {                        // ancient and sad
            return 1;
        }
    }

    private int computeCacheSize() {
        if (SomethingApplication.isOldAndroid()) {
            return 1;
        } else {
            // Above 128 MB half is used, above 64 a quarter, otherwise an eighth; 32 gives 4 MB
            // and anything under 8 gives 0.
            return (memoryClass > 128) ? memoryClass/2 : ((memoryClass > 64) ? memoryClass/4 : memoryClass/8);
        }
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            synchronized (memoryCache) {
                memoryCache.evictAll();
            }
        }
    }

    /**
     * Decodes once, and on OutOfMemoryError empties the memory cache, requests a GC and tries
     * exactly once more. Returns null if either attempt gives null or the second one also runs out
     * of memory.
     */
    private Bitmap decodeWithRetry(BitmapSource source) {
        Bitmap decoded = null;
        try {
            decoded = source.decode();
        } catch (OutOfMemoryError ooe) {
            Log.e(TAG, String.format(Locale.ENGLISH, "Received out of memory error for [%s]", source.getKey()));
            clearMemoryCache();
            System.gc();
            // retry once, in case gc and cache purge freed enough space
            try {
                decoded = source.decode();
            } catch (OutOfMemoryError oom2) {
                // give up, we can't manage to get anything to decode, even this resource
            }
        }
        return decoded;
    }

    Bitmap decodeStream(InputStream is, Rect r, BitmapFactory.Options o, String key) {
        return decodeWithRetry(new StreamBitmapSource(this, is, r, o, key));
    }

    public Bitmap loadFile(String file, BitmapFactory.Options o) {
        return decodeWithRetry(new FileBitmapSource(this, file, o));
    }

    public Bitmap loadBytes(byte[] imageData, String key) {
        if (imageData == null || imageData.length == 0) {
            return null;
        }
        return decodeWithRetry(new ByteArrayBitmapSource(this, imageData, key));
    }

    /**
     * Prefers external storage when mounted, else the app's internal cache dir. Returns false and
     * leaves cacheReady false when neither is available or a folder could not be created.
     */
    public boolean initDiskCache(Context context) {
        Context appContext = context.getApplicationContext();
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" + appContext.getPackageName() + "/cache";
        } else {
            File cacheDir = appContext.getCacheDir();
            if (cacheDir == null) {
                return (cacheReady = false);
            } else {
                cachePath = cacheDir.getAbsolutePath();
            }
        }

        // set the cache directory
        cacheDir = cachePath + "/ds2/images/";
        cacheReady = true;

        // create all of the requisite folders for the 'tagged' directories
        Set<String> cacheDirs = expirationByFolder.keySet();
        for (String cd : cacheDirs) {
            File cacheFolder = new File(cacheDir, cd);
            cacheFolder.mkdirs();
            // The flag stays true only if every folder exists after mkdirs, including folders that
            // were already there.
            cacheReady &= cacheFolder.exists();
        }
        if (!cacheReady) {
            Log.d(TAG, "failed to create cache folders");
        }
        return cacheReady;
    }

    /**
     * Remove all elements of the cache that have been there for too long.
     * This is all done synchronously.
     */
    public void trimDiskCache() {
        // Does nothing until initDiskCache has succeeded.
        if (cacheReady) {
            synchronized (diskLock) {
                Set<String> cacheDirs = expirationByFolder.keySet();
                for (String cacheDir : cacheDirs) {
                    File root = new File(this.cacheDir, cacheDir);
                    File[] files = root.listFiles();
                    if (files != null) {
                        int i, j = files.length;
                        for (i = 0; i < j; i++) {
                            // Passing the folder name avoids the path lookup in deleteIfExpired.
                            deleteIfExpired(files[i], cacheDir);
                        }
                    }
                }
            }
        }
    }

    /**
     * Remove a callback from every URL it is waiting for.
     *
     * URLs left without any callbacks are no longer tracked, and their pending tasks are
     * removed from the executor before they have a chance to be started.
     *
     * @param callback the callback to be removed
     */
    public void removeCallback(BitmapCallback callback) {
        // Empty URLs are collected first and removed afterwards, because removing entries while
        // iterating entrySet would throw ConcurrentModificationException.
        synchronized (callbacksByUrl) {
            List<String> obsolete = new ArrayList<String>();
            for (Map.Entry<String, Collection<BitmapCallback>> entry : callbacksByUrl.entrySet()) {
                if (entry.getValue().contains(callback)) {
                    entry.getValue().remove(callback);
                    if (entry.getValue().size() == 0) {
                        obsolete.add(entry.getKey());
                    }
                }
            }

            // if a callback has no further reference, its task has no further direction, so stop it
            if (obsolete.size() > 0) {
                ImageLoadTask doomed;
                for (String key : obsolete) {
                    callbacksByUrl.remove(key);
                    if ((doomed = downloadTasks.remove(key)) != null) {
                        // executor.remove only drops a task still waiting in the queue; a task
                        // that is already running carries on.
                        executor.remove(doomed);
                    }
                }
            }
        }
    }

    public int getBucketWidth() {
        return bucketWidth;
    }

    public int getThirdScreenWidth() {
        return thirdScreenWidth;
    }

    /**
     * Scale the bitmap by the specified factor.
     * @param original the bitmap to be scaled
     * @param factor the factor to scale by. Values greater than 1,
     *                 will resize to 'larger' bitmap. Values less than
     *                 one will generate a smaller image.
     * @return the resized image
     */
    public Bitmap scaleBitmap(Bitmap original, float factor) {
        Bitmap result = null;
        Matrix scale = new Matrix();
        scale.postScale(factor, factor);

        try {
            // The filter flag is false, so scaling uses nearest-neighbour sampling. Returns null
            // if both attempts run out of memory.
            result = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), scale, false);
        } catch (OutOfMemoryError oome) {
            clearMemoryCache();
            System.gc();
            // retry once, in case gc and cache purge freed enough to handle this
            try {
                result = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), scale, false);
            } catch (OutOfMemoryError oome2) {
                // give up, nothing to do
            }
        }
        return result;
    }

    public Bitmap scaleBitmapToWidth(Bitmap original, int targetWidth) {
        // For example, a 640 px bitmap with targetWidth 320 scales by 0.5. A zero-width original
        // would divide by zero.
        float scale = (float)targetWidth / (float)original.getWidth();
        return scaleBitmap(original, scale);
    }

    /**
     * Same as getDrawableOrCached(url, callback, drawableId, false).
     *
     * @param url the key of the user whose profile image is wanted
     * @param callback the callback to be called when the Drawable is available
     * @param drawableId the id of an invariant fallback Drawable to be returned if the requested image is not available
     * @return a Drawable, either the preferred, or the fallback if preferred isn't available
     */
    public Drawable getDrawable2(String url, BitmapCallback callback, int drawableId) {
        return getDrawableOrCached(url, callback, drawableId, false);
    }

    /**
     * Get the profile Drawable of the user with the given key. If the user is not cached and
     * sync is false, the user is loaded asynchronously and the callback will be notified at a future time.
     *
     * @param url the key of the user whose profile image is wanted
     * @param callback the callback to be called when the Drawable is available
     * @param drawableId the id of an invariant fallback Drawable to be returned if the requested image is not available
     * @param sync if true, nothing is fetched
     * @return a Drawable, either the preferred, or the fallback if preferred isn't available
     */
    public Drawable getDrawableOrCached(String url, BitmapCallback callback, int drawableId, boolean sync) {
        Drawable result = null;

        // A null key yields the fallback, or null when drawableId is 0.
        if (url == null) {
            if (drawableId != 0) {
                result = SomethingApplication.getAppContext().getResources().getDrawable(drawableId);
            }
        }
        else {
            SMUserVO user = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(url);
            if (user != null && (user.getDisplayImageUrl() != null)) {
                result = (sync)
                        ? getDrawableNoFetch(user.getDisplayImageUrl(), drawableId, "profile")
                        : getDrawableAsync(user.getDisplayImageUrl(), callback, drawableId, "profile");
            } else {
                if (!sync) {
                    UserImageTask userTask = new UserImageTask(this, url, callback, drawableId);
                    userTask.execute(SomethingApplication.getWorkerHandler());
                }

                // return a placeholder for out ImageView, the user will be loaded asynchronously and then updated with the correct drawable
                if (drawableId != 0) {
                    try {
                        result = SomethingApplication.getAppContext().getResources().getDrawable(drawableId);
                    } catch (OutOfMemoryError oom) {
                        // clear the cache and try once more
                        clearMemoryCache();
                        try {
                            result = SomethingApplication.getAppContext().getResources().getDrawable(drawableId);
                        } catch (OutOfMemoryError oom2) {
                            // give up, user has no image to use (nothing to load)
                        }
                    }
                }
            }
        }
        return result;
    }

    public Drawable getProfileDrawable(String url, BitmapCallback callback, int drawableId, String folder) {
        return loadDrawable(url, callback, drawableId, folder, false, true);
    }

    public Drawable getDrawableSync(String url, int drawableId, String folder) {
        return loadDrawable(url, null, drawableId, folder, true, true);
    }

    public Drawable getDrawableNoFetch(String url, int drawableId, String folder) {
        return loadDrawable(url, null, drawableId, folder, true, false);
    }

    public Drawable getDrawableAsync(String url, BitmapCallback callback, int drawableId, String folder) {
        return loadDrawable(url, callback, drawableId, folder, false, false);
    }

    /**
     * sync=true never starts a fetch; asThumb=true looks up the ".thumb" cache key that
     * dispatchResult stores. A drawableId of 0 means no fallback, so the result may be null.
     */
    private Drawable loadDrawable(String url, BitmapCallback callback, int drawableId, String folder, boolean sync, boolean asThumb) {
        Drawable result = null;

        if (url == null || url.length() == 0) {
            if (drawableId != 0) {
                result = SomethingApplication.getAppContext().getResources().getDrawable(drawableId);
            }
        }
        else {
            // remove this callback from any bitmaps currently being fetched
            removeCallback(callback);

            // grab the bitmap from cache, if it's there
            Bitmap cacheHit = null;
            if (memoryCache != null) {
                synchronized(memoryCache) {
                    String finalUrl = (asThumb ? url + ".thumb" : url);
                    cacheHit = getCachedBitmap(finalUrl);
                }
            }

            if (sync) {
                if (cacheHit != null) {
                    // we have it in cache, just make the drawable
                    result = new BitmapDrawable(resources, cacheHit);
                } else {
                    // not in cache, use fallback for this call
                    if (drawableId != 0) {
                        result = SomethingApplication.getAppContext().getResources().getDrawable(drawableId);
                    }
                }
            } else {
                if (cacheHit == null) {
                    // we don't have it in cache, do the fetch
                    LoadRequest loadReq = new LoadRequest(this, url, callback, folder);
                    // Posted to the worker handler rather than run here; LoadRequest then joins or
                    // starts the download under the callbacksByUrl lock.
                    SomethingApplication.getWorkerHandler().post(loadReq);
                    // use fallback for this call
                    if (drawableId != 0) {
                        result = SomethingApplication.getAppContext().getResources().getDrawable(drawableId);
                    }
                }
                else {
                    // we have it in cache, just make the drawable
                    result = new BitmapDrawable(resources, cacheHit);
                }
            }
        }
        return result;
    }

    public Drawable getDrawableOrDefault(String imageUrl, Drawable fallback) {
        Drawable result = fallback;
        Bitmap bitty = getCachedBitmap(imageUrl);
        if (bitty != null) {
            result = new BitmapDrawable(resources, bitty);
        }
        return result;
    }

    public Bitmap getCachedBitmap(String imageUrl) {
        Bitmap cacheHit = null;
        if (memoryCache != null) {
            synchronized(memoryCache) {
                cacheHit = memoryCache.get(imageUrl);
                if (cacheHit == null) {
                    // A null get means the key is absent, so this remove has nothing to take out.
                    memoryCache.remove(imageUrl);
                }
            }
        }
        return cacheHit;
    }

    final void release() {

    }

    /**
     * Delivers a failure to the pending callbacks for a URL.
     * @param url the url which could not be fetched and needs to be failed.
     */
    final void failPending(String url) {
        // A callback may run while the lock is held, so it must not block on another thread that
        // needs this lock.
        synchronized (callbacksByUrl) {
            Collection<BitmapCallback> allCalls = callbacksByUrl.get(url);
            if (allCalls != null && allCalls.size() > 0) {
                for (BitmapCallback callback : allCalls) {
                    callback.onBitmapFailed(url);
                }
                allCalls.clear();
            }
            // stop tracking this URL's callbacks, whether or not we should need them again later
            callbacksByUrl.remove(url);
            // if this download hasn't completed yet, it won't need to do so.
            downloadTasks.remove(url);
        }
    }

    /**
     * Wrapper around delete that checks the date and deletes if necessary.
     * @param cached the file to be checked and possibly deleted
     * @param folder the folder containing the cached file. If null, it will be determined by
     *               checking all available cache-folders for the expirationByFolder mapping.
     */
    private void deleteIfExpired(File cached, String folder) {
        synchronized (diskLock) {
            if (cached.exists()) {
                if (folder == null) {
                    folder = folderForPath(cached.getAbsolutePath());
                }
                // Age is measured from the file's last-modified time. Clock changes can make age
                // negative, in which case the file is kept.
                long born = cached.lastModified();
                long age = System.currentTimeMillis() - born;
                // The folder must be one of the expirationByFolder keys; any other name returns
                // null here and unboxing it throws NullPointerException.
                long maxAge = expirationByFolder.get(folder);
                if (age > maxAge) {
                    cached.delete();
                }
            }
        }
    }

    /**
     * After a fetch, send the resulting bitmap (or failure notifier) to all the callbacks (synchronously).
     * @param bitmap the bitmap to be delivered to all callbacks
     * @param thumb the downsized version of the bitmap for partial callbacks
     * @param url the URL that has been fetched, for which callbacks are being dispatched
     */
    void dispatchResult(Bitmap bitmap, Bitmap thumb, String url) {
        // Each callback gets the thumbnail or the full bitmap depending on wantsThumbnail(), or a
        // failure when that variant is null. Only variants actually delivered are cached, under
        // url and url + ".thumb".
        synchronized (callbacksByUrl) {
            Collection<BitmapCallback> allCalls = callbacksByUrl.get(url);
            if (allCalls != null && allCalls.size() > 0) {
                boolean notifiedFull  = false;
                boolean notifiedThumb = false;
                for (BitmapCallback call : allCalls) {
                    if (call.wantsThumbnail()) {
                        if (thumb != null) {
                            call.onBitmapLoaded(thumb, url);
                            notifiedThumb = true;
                        } else {
                            call.onBitmapFailed(url);
                        }
                    } else {
                        if (bitmap != null) {
                            call.onBitmapLoaded(bitmap, url);
                            notifiedFull = true;
                        } else {
                            call.onBitmapFailed(url);
                        }
                    }
                }
                if (notifiedFull) {
                    putCachedBitmap(url, bitmap);
                }
                if (notifiedThumb) {
                    putCachedBitmap(url + ".thumb", thumb);
                }
            }
            // stop tracking this URL's callbacks, whether or not we should need them again later
            callbacksByUrl.remove(url);
            // if this download hasn't completed yet, it won't need to do so.
            downloadTasks.remove(url);
        }
    }

    /**
     * Synchronously check for a file on disk. If it exists, return its path.
     *
     * This is useful when upstream clients are holding drawables to render on the UI thread and want
     * to avoid the pipeline cost of decoding a file.
     *
     * @param url the source for the file contents
     * @param folder the cache folder to check first. If null or the file is not there, all cache
     *               folders are checked for the file, which is more expensive.
     * @return the path to the cached file, if it exists. If it doesn't exist, a null value will be
     *         returned so that clients know to use a graceful fallback.
     */
    public String findCachedFile(String url, String folder) {
        String foundup = null;
        if (folder != null) {
            // The requested folder is tried first as a shortcut; if it misses, every folder is
            // scanned, the same one included.
            foundup = String.format(Locale.ENGLISH, "%s%s/%s", cacheDir, folder, BinaryTrackCache.toCacheFileName(url));
            File cachedFile = new File(foundup);
            if (cachedFile.exists()) {
                return foundup;
            }
        }
        boolean exists;
        String wonk;
        Iterator<String> iter = expirationByFolder.keySet().iterator();
        do {
            if (!iter.hasNext()) {
                return null; // none of my cached files exist, report so and proceed
            }
            wonk = iter.next();
            foundup = String.format(Locale.ENGLISH, "%s%s/%s", cacheDir, wonk, BinaryTrackCache.toCacheFileName(url));
            exists = new File(foundup).exists();
        } while (!exists);

        return foundup;
    }

    /**
     * For a given path into the image cache, determine which explicit bucket of the disk cache this is in.
     * @param path the absolute path to the cached image
     * @return the folder name for the cached image. If no valid folder is found, then the "misc" folder
     *         is returned.
     */
    private String folderForPath(String path) {
        Set<String> folders = expirationByFolder.keySet();
        for (String folder : folders) {
            // This is a substring match, so the first folder name found anywhere in the path wins;
            // iteration order of the HashMap is unspecified.
            if (path.contains(folder)) {
                return folder;
            }
        }
        return "misc";
    }

    public void saveBitmap(Bitmap bitty, String cacheKey, String cacheDir) {
        if (cacheDir == null) {
            cacheDir = "misc";
        }
        String flat = BinaryTrackCache.toCacheFileName(cacheKey);
        // The path is relative to cacheDir, which writeBitmapToDisk prepends. A null folder goes
        // to "misc".
        String target = String.format(Locale.ENGLISH, "%s/%s", cacheDir, flat);
        writeBitmapToDisk(bitty, target);
    }

    void writeBitmapToDisk(Bitmap bitty, String targetName) {
        if (bitty != null) {
            BufferedOutputStream bos = null;
            try {
                FileOutputStream fos = new FileOutputStream(new File(cacheDir, targetName));
                bos = new BufferedOutputStream(fos);
                // Written as lossless PNG; the quality argument has no effect for PNG.
                bitty.compress(Bitmap.CompressFormat.PNG, 100, bos);
            } catch (FileNotFoundException fnfe) {
                // show stopper, but we can't do anything about it
            } finally {
                try {
                    if (bos != null) bos.close();
                } catch (IOException io) {
                    // ignore failure to close
                }
            }
        }
    }

    public void putCachedBitmap(String url, Bitmap bitty) {
        if (memoryCache != null) {
            synchronized (memoryCache) {
                memoryCache.put(url, bitty);
            }
        }
    }

    public Drawable getDrawableWithFallback(String url, BitmapCallback callback, Drawable defaultDrawable) {
        Bitmap tileBm = getCachedBitmap(url);

        if (tileBm == null) {
            FileLoadTask task = new FileLoadTask(this, url, callback);
            task.execute(SomethingApplication.getWorkerHandler());
        } else {
            defaultDrawable = new BitmapDrawable(resources, tileBm);
        }

        return defaultDrawable;
    }

    public static String stripVersionQuery(String url) {
        // Only a "?x=" marker after position 0 is cut off, along with everything after it;
        // "a?x=1&b" becomes "a".
        int index = url.indexOf("?x=");
        if (index > 0) {
            url = url.substring(0, index);
        }
        return url;
    }

    public static boolean hasDuplicateVersion(String url) {
        // True when "x=" occurs at least twice; false when it occurs once or not at all.
        return url.indexOf("x=") != url.lastIndexOf("x=");
    }

    /**
     * The memory cache is dropped when the app session ends, to release its bitmaps.
     */
    @Subscribe
    public void onAppSessionEnded(AppSessionEndedEvent event) {
        clearMemoryCache();
    }

}
