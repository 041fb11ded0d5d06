/*
 * Passes each authentication result to native code through notifyComplete, together with the
 * stored response pointer.
 */
package com.meldelix.core.anon;

import com.meldelix.core.util.Log;

/*
 * Listener that forwards the results to native code.
 */

public class AnonymousAuth$AnonymousAuthJNIListener implements AnonymousAuth$AnonymousAuthListener {

    /**
     * Handed unchanged to native code with every result; Java code only sets it to zero.
     */
    private long mResponsePointer;

    public AnonymousAuth$AnonymousAuthJNIListener() {
        mResponsePointer = 0L;
    }

    private native void notifyComplete(long responsePointer, String msg, String error, int errorCode);

    @Override
    public void onSuccess(String zid) {
        Log.d(AnonymousAuth.TAG, " ok we are calling onSuccess " + this.mResponsePointer);
        // A success sends the zid as the message, a null error and error code -1.
        notifyComplete(this.mResponsePointer, zid, null, -1);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        notifyComplete(this.mResponsePointer, null, errorMsg, errorCode);
    }

}
