/*
 * Receives a set of strings through onComplete once an operation finishes.
 */
package com.meldelix.draw2;

import java.util.Set;

public interface StringSetCallback {
    public void onComplete(Set<String> data);
}
