/*
 * Callback that receives a single string result.
 */
package com.meldelix.draw2;

public interface StringCallback {
    public void onResult(String result);
}
