/*
 * Turns a loaded bitmap into a file path for the game. onBitmapLoaded forwards to onImageLoaded,
 * which writes the bitmap as a PNG to filePath or to a per-pid file in the cache folder. answer
 * then queues a BridgeCallbackRunnable with pid and that path on the GL view's event queue. A
 * write error or onBitmapFailed answers with an empty string, so each callback produces exactly
 * one answer.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.meldelix.draw2.activity.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands an image the game asked for back to it: the bitmap is written to a PNG file whose path
 * answers the game's request on the GL thread. A failed load answers with an empty path.
 */
public class ImageLoadBridge implements BitmapCallback {
    final GameActivity activity;
    final GLSurfaceView glView;
    final int pid;
    /** Where the image is written; null writes it to the cache folder. */
    final String filePath;

    public ImageLoadBridge(GameActivity activity, GLSurfaceView glView, int pid, String filePath) {
        this.activity = activity;
        this.glView = glView;
        this.pid = pid;
        this.filePath = filePath;
    }

    public void onImageLoaded(Bitmap bitmap, String url) {
        // With no filePath, pid names the file, so pid 7 writes bridge_image_7.png in the cache
        // folder and a later request with the same pid overwrites it.
        File file = filePath != null ? new File(filePath) : new File(activity.getCacheDir(), "bridge_image_" + pid + ".png");
        String path = "";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The path is set only after the write returns, so an exception leaves it empty.
            path = file.getAbsolutePath();
        } catch (IOException e) {
            // The game gets an empty path.
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // Runs after the finally block, so the stream is closed before the game is told to read
        // the file.
        answer(path);
    }

    private void answer(final String path) {
        glView.queueEvent(new BridgeCallbackRunnable(activity, pid, path));
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String cacheKey) {
        // The cache key is passed on as the url argument.
        onImageLoaded(bitmap, cacheKey);
    }

    @Override
    public void onBitmapFailed(String cacheKey) {
        answer("");
    }

    @Override
    public boolean wantsThumbnail() {
        return false;
    }
}
