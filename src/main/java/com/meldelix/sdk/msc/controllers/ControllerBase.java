package com.meldelix.sdk.msc.controllers;

import android.content.Context;
import android.net.Uri;

/**
 * Base of the controllers that keep server data in the Msc content providers.
 */
public abstract class ControllerBase {

    protected final Context mContext;

    /** The provider tables this controller fills; null when it keeps none. */
    private final Uri[] mContentUris;

    protected ControllerBase(Context context, Uri[] contentUris) {
        mContext = context.getApplicationContext();
        mContentUris = contentUris;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Deletes every row this controller has stored, e.g. when the user logs out.
     */
    public void clearContent() {
        if (mContentUris != null) {
            for (Uri uri : mContentUris) {
                mContext.getContentResolver().delete(uri, null, null);
            }
        }
    }
}
