package com.meldelix.sdk.economy.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Helper class for the file system
 *
 */
public class FileUtils {

    private static final String LOG_TAG = FileUtils.class.getSimpleName();

    /**
     * Writes data to the filesystem
     *
     * @param fileName is the name of the file
     * @param data is the data to save to the file
     * @param ctx is the calling context
     */
    public static void writeToFile(String fileName, String data, Context ctx) {
        // A null context means the write is silently skipped.
        if (ctx != null) {
            FileOutputStream fos = null;
            try {
                // MODE_PRIVATE replaces any existing file rather than appending to it. A null data
                // throws a NullPointerException that is not caught here.
                fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
                // The bytes come from the platform default charset, and readFromFile decodes with
                // the same default.
                fos.write(data.getBytes());
            } catch (IOException e) {
                EconomyLog.w(LOG_TAG, "Could not write to file: " + fileName);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Reads data from the filesystem
     *
     * @param fileName to read from
     * @param ctx is the calling context
     *
     * @return the data as a string on success, null on failure
     */
    public static String readFromFile(String fileName, Context ctx) {
        // Returns null when the context is null or the read fails. An empty file returns "".
        String result = null;
        if (ctx != null) {
            FileInputStream fis = null;
            try {
                fis = ctx.openFileInput(fileName);
                StringBuilder builder = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(fis);
                char[] buffer = new char[1024];
                int read = 0;
                while ((read = reader.read(buffer)) != -1) {
                    // The reader decodes with the platform default charset, the same one that
                    // writeToFile uses.
                    String string = new String(buffer, 0, read);
                    builder.append(string);
                }

                result = builder.toString();
            } catch (IOException e) {
                EconomyLog.w(LOG_TAG, "Could not read from file: " + fileName);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return result;
    }

    /**
     * Deletes the file if it exists
     *
     * @param fileName is the name of the file to delete
     * @param ctx is the calling context
     *
     * @return true if the file was deleted.
     */
    public static boolean removeFile(String fileName, Context ctx) {
        boolean removed = false;
        if (ctx != null) {
            File fileDir = ctx.getFilesDir();
            File file = new File(fileDir, fileName);

            // Returns false when the file is absent or the delete fails.
            if (fileExists(fileName, ctx)) {
                removed = file.delete();
            }
        }

        return removed;
    }

    /**
     * Checks to see if the file exists
     *
     * @param fileName is the name of the file to check
     * @param ctx is the calling context
     *
     * @return true if the file exists
     */
    public static boolean fileExists(String fileName, Context ctx) {
        boolean exists = false;
        if (ctx != null) {
            File fileDir = ctx.getFilesDir();
            File file = new File(fileDir, fileName);
            exists = file.exists();
        }

        return exists;
    }

}
