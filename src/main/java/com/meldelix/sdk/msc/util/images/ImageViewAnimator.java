/*
 * Implements the TaskChainer Task for one ImageView: it holds or fetches a bitmap, reports itself
 * not ready until the image loads or fails, and when run shows the bitmap while fading its alpha
 * between two values. isReady and onImageLoaded lock on the same object. A load that finishes at
 * any moment therefore either makes isReady return true or calls the stored ReadyListener with its
 * cookie.
 */
package com.meldelix.sdk.msc.util.images;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.TaskChainer.ReadyListener;
import com.meldelix.sdk.msc.util.TaskChainer.Task;

public class ImageViewAnimator implements Task {
    ImageView mView;
    Bitmap mImage;
    /**
     * Set when loading failed; the task then counts as ready, but run shows nothing.
     */
    private boolean mNoImage;
    float mStartAlpha;
    float mEndAlpha;
    long mDurationMillis;
    private int mListenerCookie;
    private ReadyListener mReadyListener;

    public ImageViewAnimator(ImageView view, Bitmap image, float startAlpha, float endAlpha, long durationMillis)
    {
        mView = view;
        mImage = image;
        mNoImage = false;
        mStartAlpha = startAlpha;
        mEndAlpha = endAlpha;
        mDurationMillis = durationMillis;
        mReadyListener = null;
    }

    public ImageViewAnimator(final ImageView view, final String url, float startAlpha, float endAlpha, long durationMillis)
    {
        this(view, (Bitmap)null, startAlpha, endAlpha, durationMillis);
        // Passing true for returnNullNotDefault makes the result null on a miss, so only a real
        // cached bitmap is applied here; otherwise the listener completes the load.
        Bitmap bitmap = MSCUtils.getImageHandlerInstance().fetchImage(
                view.getContext(),
                url,
                MSCUtils.getImageKeyFromUrl(url),
                false,
                new ImageListener() {
            @Override
            public void onDownloadImage(String url, Integer key, Bitmap bitmap) {
                onImageLoaded(bitmap);
            }

            @Override
            public void onDownloadImageError(String url, Integer key) {
                onImageLoadError();
            }
        }, true);

        if (bitmap != null) {
            onImageLoaded(bitmap);
        }
    }

    public void onImageLoaded(Bitmap bitmap) {
        ReadyListener listener;

        synchronized (this) {
            if (bitmap == null) {
                mNoImage = true;
            } else {
                mImage = bitmap;
            }
            listener = mReadyListener;
        }

        // The ready listener is called outside the lock; it is still null if isReady has not been
        // asked yet or returned true.
        if (listener != null) {
            listener.onTaskReady(mListenerCookie);
        }
    }

    public void onImageLoadError() {
        onImageLoaded(null);
    }

    @Override
    public boolean isReady(ReadyListener listener, int listenerCookie) {
        boolean ready = true;
        synchronized (this) {
            if (mImage == null && mNoImage == false) {
                mReadyListener = listener;
                mListenerCookie = listenerCookie;
                ready = false;
            }
        }
        return ready;
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        if (!mNoImage)
        {
            mView.post(new Runnable() {
                @Override
                public void run() {
                    // View alpha and animate() need API 12; on older versions the bitmap is set
                    // without a fade.
                    boolean animating = Build.VERSION.SDK_INT >= 12;

                    if (animating) {
                        mView.setAlpha(mStartAlpha);
                    }
                    mView.setImageBitmap(mImage);
                    if (animating) {
                        mView.animate().alpha(mEndAlpha).setDuration(mDurationMillis);
                    }
                }
            });
        }
    }

};
