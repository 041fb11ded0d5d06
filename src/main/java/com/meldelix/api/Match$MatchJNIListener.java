package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MatchJNIListener - A callback fired by the JNI calls to the android core
 * container.
 */
class Match$MatchJNIListener<T> implements SocialUtil.SocialResponseListener<T> {

    /**
     * Both pointers stay 0 after construction; the native side must set them before a callback
     * fires or notifyOnComplete receives zeros.
     */
    private long mCallbackFunctionPointer = 0L;
    private long mCallbackContextPointer = 0L;

    /**
     * MatchJNIListener() - default constructor
     */
    private Match$MatchJNIListener() {
    }

    /**
     * MatchJNIListener.onRequestComplete(T result) - Helper callback that is called to
     * notify the native code that an async work has been completed
     *
     * @param result
     *            : The JSON array, JSON object or String representing the DAPI result
     */
    @Override
    public void onRequestComplete(T result) {

    	// Every outcome goes through the single native entry point: success passes error code 0
    	// and a null message, failure passes a null result.
    	if (result != null){
            String jsonObjResult = null;
            // Results are converted to a string for the native side; a result of any other type is
            // sent as null, the same as a null result.
            if (result instanceof JSONArray) {
                jsonObjResult = ((JSONArray)result).toString();
            } else if (result instanceof JSONObject) {
                jsonObjResult = ((JSONObject)result).toString();
            } else if (result instanceof String) {
                jsonObjResult = (String)result;
            }
            notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, jsonObjResult, 0, null);
    	} else{
            notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, null, 0, null);
    	}

    }


    /**
     * MatchJNIListener.onError(int errorCode, String errorMsg) - Helper callback
     * that is called to notify the native code that an error occured
     *
     * @param errorCode
     *            : The error code representing the error you received
     * @param errorMsg
     *            : A string containing a detailed message
     */
    @Override
    public void onError(int errorCode, String errorMsg) {
        notifyOnComplete(mCallbackFunctionPointer, mCallbackContextPointer, null, errorCode, errorMsg);
    }

    /**
     * MatchJNIListener.notifyOnComplete() - Passes the result or the error to
     * the native callback
     *
     * @param callbackFunctionPointer
     *            : The pointer to the function callback
     */
    public native void notifyOnComplete(long callbackFunctionPointer, long callbackContextPointer, String jsonObjResult, int errorCode, String errorMsg);

}
