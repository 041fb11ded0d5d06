/*
 * Binds the notifications content URI to ControllerBase behind a lazily created, process-wide
 * singleton and adds no behaviour of its own.
 */
package com.meldelix.sdk.msc.controllers;

import android.content.Context;
import android.net.Uri;

import com.meldelix.sdk.msc.defs.NotificationsDefs.ContentColumns;

/**
 * Singleton controller for the notifications kept in the notifications provider.
 */
public class NotificationsController extends ControllerBase {

    private static volatile NotificationsController mInstance;

    private NotificationsController(Context context) {
        super(context, new Uri[] { ContentColumns.getContentUri() });
    }

    /**
     * Only the first caller's Context is used; later arguments are ignored.
     */
    public static synchronized NotificationsController getSharedInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificationsController(context);
        }
        return mInstance;
    }
}
