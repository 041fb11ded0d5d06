package com.meldelix.draw2.jni;

import android.app.Activity;

/**
 * Wrapper for calling JNI methods
 */
public class JNI
{
    /** executes callback */
    public static native void executeCallback(int nCallback, String filePath);
    /** executes load image callback */
    public static native void executeLoadImageCallback(String filePath);
    /** activity is being created */
    public static native void onCreate(Activity activity);
    /** activity is being resumed */
    public static native void onResume(Activity activity);
    /** activity is being destroyed */
    public static native void onDestroy(Activity activity);

    /** sets the game url */
    public static native void setGameURL(String url);

    /**
     * @return the native salt for encoding the queue hash
     */
    public static native String getQueueHashSalt();

    /**
     * @return the native salt for encoding request header hash
     */
    public static native String getRequestHeaderHashSalt();

    /**
     * @return the native salt for decoding the response header hash
     */
    public static native String getResponseHeaderHashSalt();
}
