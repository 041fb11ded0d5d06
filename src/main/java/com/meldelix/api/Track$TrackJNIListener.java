package com.meldelix.api;

/**
 * Forwards Track results to native code through notifyOnComplete; each callback sends both pointer
 * fields unchanged.
 */
class Track$TrackJNIListener implements Track$TrackListener {
    // Zero on the Java side; the native side owns the real pointers.
    private long mCallbackContextPointer = 0L;
    /**
     * Both pointers are initialised to zero here, so any nonzero value has to be written
     * from outside Java; the Java side never sets them.
     */
    private long mCallbackFunctionPointer = 0L;

    /**
     * Private constructor: instances are not created from Java code in this package.
     */
    private Track$TrackJNIListener() {
    }

    public native void notifyOnComplete(long contextPointer, long functionPointer, String method, String result, int errorCode, String errorMessage);

    @Override
    public void onError(String method, int errorCode, String errorMessage) {
        // An error carries a null result, so native code must tell outcomes apart by errorCode and
        // errorMessage.
        this.notifyOnComplete(this.mCallbackContextPointer, this.mCallbackFunctionPointer, method, null, errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String method, String result) {
        // Success always reports errorCode 0 and a null message; an error path that also passes 0
        // could not be told apart from success.
        this.notifyOnComplete(this.mCallbackContextPointer, this.mCallbackFunctionPointer, method, result, 0, null);
    }

}
