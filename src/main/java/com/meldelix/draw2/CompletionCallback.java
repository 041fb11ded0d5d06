/*
 * Callback with separate methods for a purchase that completed and one that failed.
 */
package com.meldelix.draw2;

/**
 * Hears how a real-money purchase through the economy ended.
 */
public interface CompletionCallback {
    void onComplete();

    void onFailure();
}
