package com.meldelix.sdk.push.jni;

import android.content.Context;
import android.os.Handler;

import com.meldelix.api.PushNotificationPermissions;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.sdk.push.PushNotificationManager;
import com.meldelix.sdk.push.PushResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens for Push responses/errors and passes them onto our C++ code to process as needed.
 */
public class PushJNIResponseListener implements PushResponseListener {
    // Type of response this listener is listening for.  All Push responses are passed to
    // the onSuccess method, and the type is used to properly handle the response.
    public enum PushResponseType {
        STRING,
        BOOLEAN,
        JSON,
        PERMISSIONS,
    }

    private static final String LOG_TAG = "ZPushStringResponseListener";

    // Keep context for convenience (like getting user session manager and parsing responses)
    private final Context mContext;

    // Store this with each request so we can send back the appropriate response.
    final PushResponseType mResponseType;

    // C++ pointer to the callback.  This is later passed on to the native method to call
    // notifyComplete with the response objects.
    long mResponsePointer = 0;

    // C++ pointer to the object that wants to receive the response.
    long mResponseContext = 0;

    // Always send responses on the main thread.
    private final Handler mMainThreadHandler;

    /**
     * Constructs a new listener that will pass responses back up to the appropriate native listener.
     */
    PushJNIResponseListener(Context context, PushResponseType responseType) {
        // Need to keep application context as we don't want either an activity (which would
        // cause leaks) or a service (which will eventually be stopped)
        mContext = context.getApplicationContext();
        // Save the response type
        mResponseType = responseType;
        // The main looper will be used to post all of our responses
        mMainThreadHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void onSuccess(Object object) {
        switch (mResponseType) {
            case STRING:
                notifyNativeMethod(object, 0, false);
                break;
            case BOOLEAN:
                notifyNativeMethod(object, 0, false);
                break;
            case JSON:
                // A JSON-type response that is not a JSONObject sends nothing, so the native
                // callback is never called.
                if (object instanceof JSONObject) {
                    // The boolean sent back only says whether the permission key is present; the
                    // JSON itself is not passed to native code.
                    if (((JSONObject)object).has("permission")) {
                        // TODO implement jni to parse json response
                        notifyNativeMethod(true, 0, false);
                    } else {
                        notifyNativeMethod(false, 0, true);
                    }
                }
                break;
            case PERMISSIONS:
                if (object instanceof PushNotificationPermissions) {
                    PushNotificationPermissions permissions = (PushNotificationPermissions)object;
                    // Get subscribed message types for the current game.
                    Map<Integer, ?> subscribedTypes = permissions.getSubscribedMessageTypesForGame(UserSessionManager.getInstance(mContext).getSession(PushNotificationManager.INSTANCE.getSnid()).mAppId);

                    // Place keys in a list in a sorted order, so we can create a record.
                    ArrayList<Integer> keyArray = new ArrayList<Integer>(subscribedTypes.keySet());
                    // Sorted so native code gets the type ids in ascending order, e.g. keys {5, 2,
                    // 9} become [2, 5, 9].
                    Collections.sort(keyArray);

                    // We need to convert the keys into a simple int array to pass in JNI
                    Iterator<Integer> iter = keyArray.iterator();
                    int order = 0;
                    int[] typeArray = new int[keyArray.size()];
                    while (iter.hasNext()) {
                        typeArray[order++] = iter.next();
                    }

                    // order ends equal to the array length, so size always matches the number of
                    // ints sent.
                    notifyNativeMethod(typeArray, order, false);
                } else {
                    notifyNativeMethod(null, 0, true);
                }
                break;
        }
    }

    @Override
    public void onError(String error) {
        // Errors send the message string with the error flag set, whatever the response type.
        notifyNativeMethod(error, 0, true);
    }

    public PushResponseType getResponseType() {
        return mResponseType;
    }

    /**
     * Passes the response and error flag up back to the native method, which then passes it on to
     * the C++ method that is waiting.  This occurs on the main thread to prevent crashes.
     *
     * @param response The object to pass up to the C++, e.g. a String or int array.
     * @param size The size, only needed if the object passed is an int array.
     * @param error If we had an error, needed so C++ can propagate the error.
     */
    private void notifyNativeMethod(final Object response, final int size, final boolean error) {
        // Both native pointers must be set before any response; if either is still 0 the response
        // is only logged and dropped.
        if (mResponsePointer != 0 && mResponseContext != 0) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The pointers are read when the posted task runs, not when it is posted, so
                    // they must stay valid until the main thread runs it.
                    notifyComplete(mResponsePointer, mResponseContext, response, size, error, mResponseType.ordinal());
                }
            });
        } else {
            // The message names string responses but is logged for every response type.
            Log.e(LOG_TAG, "Unable to notify ZPush String responder");
        }
    }

    /**
     * JNI method that delivers the supplied response and error flag to the native listener.
     *
     * @param responsePointer The pointer to the function that is waiting for the specified object.
     * @param responseContext The native object that is supposed to handle the response.
     * @param response The object of unknown type that should be delivered.
     * @param size Number of objects if responding with an int[]
     * @param error If we had an error, needed so C++ can propagate the error.
     * @param responseType Ordinal of the response type of this listener.
     */
    final native void notifyComplete(long responsePointer, long responseContext, Object response, int size, boolean error, int responseType);
}
