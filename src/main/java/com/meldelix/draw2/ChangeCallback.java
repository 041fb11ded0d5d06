/*
 * Single-method callback that receives true when the requested change succeeded and false
 * otherwise.
 */
package com.meldelix.draw2;

/**
 * Hears whether a change (such as connecting Twitter) went through.
 */
public interface ChangeCallback {
    void onChanged(boolean success);
}
