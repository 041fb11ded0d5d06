/*
 * Gives each instance its own integer id drawn from one static counter.
 */
package com.meldelix.sdk.mobileads;

import java.util.concurrent.atomic.AtomicInteger;

final class InterstitialAdContainerDelegateProvider$InterstitialAdContainerDelegateId
{
    // Shared counter so every created id is unique
    private static final AtomicInteger sNextId;
    private final int mId;
    
    static {
        sNextId = new AtomicInteger();
    }
    
    InterstitialAdContainerDelegateProvider$InterstitialAdContainerDelegateId() {
        // getAndIncrement returns the old value atomically, so ids run 0, 1, 2 and no two threads
        // receive the same value.
        this.mId = InterstitialAdContainerDelegateProvider$InterstitialAdContainerDelegateId.sNextId.getAndIncrement();
    }
    
    int getId() {
        return this.mId;
    }
}
