/*
 * Maps an image key and a folder name to a file named "<key>.png" and offers read, write and
 * delete on it. Writes go to a temporary file in the same folder, which is then renamed onto the
 * target.
 */
package com.meldelix.sdk.msc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps downloaded images as PNG files in the app's external files folder (the internal one when
 * no external storage is mounted).
 */
public final class SDUtils {

    private static final String TAG = "SDUtils";

    private SDUtils() {
    }

    private static File getDir(Context ctx, String location) {
        File base = ctx.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback.
        if (base == null) {
            base = ctx.getFilesDir();
        }
        return new File(base, location);
    }

    private static File getFile(Context ctx, long imageKey, String location) {
        // For example, key 42 in location "avatars" gives <files>/avatars/42.png.
        return new File(getDir(ctx, location), imageKey + ".png");
    }

    /**
     * The stored image for the key, or null when none is stored.
     */
    public static Bitmap checkSDForBitmap(Context ctx, long imageKey, String location) {
        File file = getFile(ctx, imageKey, location);
        // decodeFile itself returns null for a file it cannot decode, so null also covers an
        // unreadable image.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void saveBitmapToSD(Context ctx, Bitmap bitmap, long imageKey, String location) {
        File dir = getDir(ctx, location);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Unable to create image folder " + dir);
            return;
        }
        // Written beside it and then renamed, so that a reader never decodes a half-written picture.
        File part = null;
        FileOutputStream out = null;
        try {
            // The temporary name starts with the key and ends in .part. Keeping it in the target
            // folder keeps the rename within one file system.
            part = File.createTempFile(imageKey + "-", ".part", dir);
            out = new FileOutputStream(part);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Unable to save image " + imageKey, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // When the rename fails, the temporary file is deleted, so a failed save leaves no .part
        // file behind.
        if (part != null && !part.renameTo(getFile(ctx, imageKey, location))) {
            part.delete();
        }
    }

    public static void deleteImageFromSD(Context ctx, long imageKey, String location) {
        getFile(ctx, imageKey, location).delete();
    }

    public static void deleteAllImagesFromSD(Context ctx, String location) {
        // Deletes every file in the folder, including leftover .part files. listFiles returns null
        // when the folder is missing.
        File[] files = getDir(ctx, location).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
