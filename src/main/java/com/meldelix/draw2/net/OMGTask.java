/*
 * Performs one HTTP request on AsyncTask's background thread and leaves reading the response to
 * the subclass's processStream; the stream and connection are always closed afterwards.
 */
package com.meldelix.draw2.net;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background task that opens the url given to execute() and hands the response stream to
 * processStream; the result, or null when the request fails, goes to onPostExecute.
 */
public abstract class OMGTask<T> extends AsyncTask<String, Void, T> {

    protected abstract T processStream(InputStream pStream);

    @Override
    protected T doInBackground(String... urls) {
        try {
            // Only the first url is used, and any further arguments to execute are ignored.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    return processStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, including an exception from processStream or a missing url, yields
            // null, so onPostExecute can't tell an error from a null parse result.
            return null;
        }
    }
}
