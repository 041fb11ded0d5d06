/*
 * Callback interface that receives either a string result or an exception.
 */
package com.meldelix.core.dapi;

public interface DAPIListener {
    public void onResult(String value);

    public void onException(Exception e);
}
