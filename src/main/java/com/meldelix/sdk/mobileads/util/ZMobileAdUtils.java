package com.meldelix.sdk.mobileads.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ZMobileAdUtils {
  private static final String LOG_TAG = ZMobileAdUtils.class.getSimpleName();
    /**
     * Close a Closeable, somewhat analogous to Apache Commons IOUtils.close().
     *
     * @param closeable the thing to close
     */
    protected static void close(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            if (AdLog.isEnabled()) {
            AdLog.e(LOG_TAG,
                    "reader I/O exception occurred when closing: " + e);
            }
        }
    }

    /**
     * Read raw text file from BufferedReader.
     *
     * @param reader the reader to read a file from
     * @return String of text from file, null upon failure to read.
     */
    protected static String readRawTextFile(final BufferedReader reader) {
        try {
            final StringBuilder sb = new StringBuilder();
            String line = reader.readLine();

            while (line != null) {
                sb.append(line).append('\n');
                line = reader.readLine();
            }

            return sb.toString();
        } catch (IOException e) {
            if (AdLog.isEnabled()) {
            AdLog.e(LOG_TAG, "could not read raw text file:" + e);
            }
            return null;
        }
    }

    /**
     * Read raw text file from raw resource.
     *
     * @param context the context from which you want to access resources
     * @param id resource id to open and read
     *
     * @return String of text from file, null upon failure to read.
     */
    public static String readRawTextFile(final Context context, final int id) {
        // Throws if the resource id does not exist; read errors give null, and the reader is
        // always closed.
        final BufferedReader reader = new BufferedReader(
            new InputStreamReader(context.getResources().openRawResource(id)));
        try {
            return readRawTextFile(reader);
        } finally {
            close(reader);
        }
    }
    
    /**
     * return only the filename, removing the path
     * e.g. /tmp/filename -> filename
     * 
     * @param path such as /tmp/filename
     * @return filename without the directory path.
     */
    public static String basename(String path) {
      if (null == path) {
          return null;
      }
      
      int finalBinIndex = path.lastIndexOf(File.separator);
      // A trailing separator returns the path unchanged. Example: "/tmp/" stays "/tmp/", "/tmp/a"
      // gives "a".
      if (-1 == finalBinIndex || finalBinIndex == path.length() - 1) {
          return path;
      }
      return path.substring(finalBinIndex + 1);
    }
    
    public static String getBaseUrl(String url) {
        return url.substring(0, url.lastIndexOf("/")+1);
    }
}
