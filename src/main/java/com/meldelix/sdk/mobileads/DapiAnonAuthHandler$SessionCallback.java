/*
 * Single hook run after a new anonymous session is stored on the handler.
 */
package com.meldelix.sdk.mobileads;

public abstract class DapiAnonAuthHandler$SessionCallback {
    public abstract void onComplete();
}
