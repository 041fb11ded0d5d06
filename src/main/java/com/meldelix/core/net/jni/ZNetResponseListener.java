/*
 * Collects a request's outcome for native code. onSuccess or onError stores the status, message,
 * headers and body in fields, then posts notifyComplete to the main thread so native code can read
 * them back through the getters. readResponse reads the body into memory or, when the response
 * carries a streaming path, into that file, in which case getResponseBody returns null.
 * mResponsePointer identifies the native counterpart in each notification.
 */
package com.meldelix.core.net.jni;

import android.content.Context;
import android.os.Handler;

import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class ZNetResponseListener implements ResponseListener<ZNetResponse> {
    private static final String LOG_TAG = "ZDKZNetResponseListener";

    /**
     * Built from the context's main looper, so notifyComplete runs on the main thread whichever
     * thread delivered the result.
     */
    private Handler mMainThreadHandler;

    private int mCode = -1;
    private String mMessage = "";
    private byte[] mResponse = null;
    private Map<String, String> mResponseHeaders = new HashMap<String, String>();
    private String mResponsePath = null;
    private boolean mReadFailed = false;

    long mResponsePointer = 0;  // this needs to match one in C++

    final native void notifyComplete(long responsePointer, boolean success, long responseLenth);

    public ZNetResponseListener(Context context) {
        mMainThreadHandler = new Handler(context.getMainLooper());
    }

    public int getResponseCode() {
        return mCode;
    }

    public String getResponseMessage() {
        return mMessage;
    }

    public byte[] getResponseBody() {
        return mResponse;
    }

    public int getResponseHeaderCount() {
        return mResponseHeaders.size();
    }

    public Object[] getResponseHeaderKeys() {
        return mResponseHeaders.keySet().toArray();
    }

    public String getResponseHeader(String key) {
        return key != null ? mResponseHeaders.get(key) : null;
    }

    public String getResponsePath() {
        return mResponsePath;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, ZNetResponse response) {
        mCode = statusCode;
        // Must be set before readResponse, which checks it to choose between streaming to disk and
        // buffering in memory.
        mResponsePath = response.getStreamingPath();
        // Reset so a failure from an earlier read does not carry into this result; readResponse
        // sets it when an exception occurs.
        mReadFailed = false;
        mResponse = readResponse(response.getContent());

        // Headers accumulate across calls and are never removed; a repeated header name keeps the
        // value of the last one.
        for (Header h: headers) {
            mResponseHeaders.put(h.getName(), h.getValue());
        }

        // Captured into finals so the posted runnable reports this call's result even if the
        // fields change before it runs; a streamed body gives rLen 0 because readResponse returns
        // null.
        final int rLen = mResponse != null ? mResponse.length : 0;
        final boolean readOk = !mReadFailed;
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyComplete(mResponsePointer, readOk, rLen);
            }
        });
    }

    @Override
    public void onError(int errorCode, String errorMessage, ZNetResponse response) {
        mCode = errorCode;
        mMessage = errorMessage;

        // a cancelled request reports its error without a response
        mResponse = response != null ? readResponse(response.getContent()) : null;

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // An error always reports failure with zero length, even when a body was read.
                notifyComplete(mResponsePointer, false, 0);
            }
        });
    }

    /**
     * Copies the entity in 1024-byte chunks and returns the bytes only when buffering in memory.
     * It returns null when streaming to a file, when the entity or its stream is null, or when
     * reading throws, in which case mReadFailed is set.
     */
    private byte[] readResponse(HttpEntity entity) {
        if (entity == null) {
            return null;
        }

        byte[] responseData = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            input = entity.getContent();
            if (input != null) {
                if (mResponsePath != null) {
                    File p = new File(mResponsePath);
                    File pp = p.getParentFile();
                    // Missing parent directories are created first so FileOutputStream can open
                    // the path.
                    if (pp != null && !pp.exists()) {
                        pp.mkdirs();
                    }
                    output = new BufferedOutputStream(new FileOutputStream(mResponsePath));
                } else {
                    output = new ByteArrayOutputStream();
                }

                int numBytes = -1;
                byte[] buffer = new byte[1024];
                while ((numBytes = input.read(buffer)) != -1) {
                    output.write(buffer, 0, numBytes);
                }

                if (output instanceof ByteArrayOutputStream) {
                    responseData = ((ByteArrayOutputStream) output).toByteArray();
                }
            }
        } catch (IllegalStateException e) {
            mReadFailed = true;
            Log.e(LOG_TAG, "Illegal state: " + e.toString());
        } catch (IOException e) {
            mReadFailed = true;
            Log.e(LOG_TAG, "IO exception: " + e.toString());
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                // The entity is released only after both streams are closed, whether or not the
                // read succeeded.
                entity.consumeContent();
            } catch (IllegalStateException closeException) {
                Log.e(LOG_TAG, "Illegal state: " + closeException.toString());
            } catch (IOException closeException) {
                Log.e(LOG_TAG, "IO exception: " + closeException.toString());
            }
        }
        return responseData;
    }

}
