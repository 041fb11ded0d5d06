package com.meldelix.api;

import com.meldelix.core.util.Friend;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * JNI Listener for Neighbors API.
 */
class Neighbors$NeighborsJNIListener<T> implements SocialUtil.SocialResponseListener<T> {

    /**
     * JNI callback method called when a request is completed or a error occurs.
     *
     * @param funcPtr The value of the callback function pointer.
     * @param contextPtr The value of the context pointer.
     * @param jsonResult JSON result returned in the response.
     * @param errorCode Error code for the error.
     * @param errorMessage Error message for the error.
     */
    public native void notifyOnComplete(long funcPtr, long contextPtr, String jsonResult, int errorCode,
                                         String errorMessage);

    /**
     * Long long value of the callback function pointer.
     */
    private long mCallbackFunctionPointer = 0;

    /**
     * Long long value of the callback context pointer.
     */
    private long mCallbackContextPointer = 0;

    /**
     * Default constructor.
     */
    private Neighbors$NeighborsJNIListener() {

    }

    /**
     * Invoke the native callback method when a request is complete.
     *
     * @param t The data responded from the server.
     */
    public void onRequestComplete(T t) {
        if (t != null) {
            String jsonObject = null;

            if (t instanceof ArrayList) {
                ArrayList<Friend> friendArrayList = (ArrayList<Friend>) t;
                jsonObject = new JSONArray(friendArrayList).toString();
            }

            // Only ArrayList results are serialized to a JSON array string; any other non-null
            // value, Boolean included, reaches native code with a null result and error code 0.
            notifyOnComplete
                    (mCallbackFunctionPointer, mCallbackContextPointer, jsonObject, 0, null);
        } else {
            // Error code 0 with a null result marks success with no data, which is how a null
            // friend list is delivered.
            notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, null, 0, null);
        }

    }

    /**
     * Invoke the native callback method when there is an error response.
     *
     * @param i The value of the error code.
     * @param s Message string associated with the error code.
     */
    public void onError(int i, String s) {
        // The error path always passes a null result, so native code must tell success from
        // failure by the code and message.
        notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, null, i, s);
    }
}
