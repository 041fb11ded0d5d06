/*
 * Forwards a social listener's result or error to native code through notifyOnComplete, passing
 * the two stored native pointers with each call. An ArrayList result is sent as the text of a JSON
 * array built from it. Any other non-null result, and a null result, arrive as a null string with
 * error code 0. Errors arrive as a null string with the given code and message.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;

// Bridges the listener callbacks to the native callback handler
class Friends$FriendsJNIListener<T> implements SocialUtil.SocialResponseListener<T> {
    private final long mCallbackFunctionPointer;
    private final long mCallbackContextPointer;

    private Friends$FriendsJNIListener() {
    	mCallbackFunctionPointer = 0;
    	mCallbackContextPointer = 0;
	}

    @Override
    public void onRequestComplete(T responseObject) {
        // Notify the native side that the async call completed.
        if (responseObject != null) {
            JSONArray friendsJSONObject = null;
            if (responseObject instanceof ArrayList) {
                ArrayList friendsList = (ArrayList) responseObject;
                // The list is wrapped in a JSON array, and its toString text is what the native
                // side receives.
                friendsJSONObject = new JSONArray(friendsList);
            }
            notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, friendsJSONObject == null ? null: friendsJSONObject.toString(), 0, null);
        } else {
        	notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, null, 0, null);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
    	// The response string is always null on this path, so native code tells an error from a
    	// result only by the code and message.
    	notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, null, errorCode, errorMessage);
    }

    public native void notifyOnComplete(long callbackPointer, long callbackContextPointer, String responseObject,
                                        int errorCode, String errorMessage);

}
