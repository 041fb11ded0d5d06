/*
 * Static registry linking integer ids to container delegates, so an activity given only an int
 * extra can find the delegate registered under it. onDelegateCreated stores a delegate and returns
 * its new id, getDelegate looks the id up, and onDelegateDestroyed removes the entry.
 */
package com.meldelix.sdk.mobileads;

import android.util.SparseArray;

final class InterstitialAdContainerDelegateProvider
{
    private static final SparseArray<InterstitialAdContainerDelegate> sAdContainerDelegates;
    
    static {
        sAdContainerDelegates = new SparseArray<InterstitialAdContainerDelegate>();
    }
    
    private InterstitialAdContainerDelegateProvider() {
        // Throwing here blocks instantiation even through reflection, since the class has only
        // static members.
        throw new UnsupportedOperationException("You cannot create instances of InterstitialAdContainerDelegateProvider");
    }
    
    static InterstitialAdContainerDelegate getDelegate(final int delegateId) {
        // Returns null for an id that was never registered or has already been removed, and the
        // activity then closes itself.
        return InterstitialAdContainerDelegateProvider.sAdContainerDelegates.get(delegateId);
    }
    
    static InterstitialAdContainerDelegateProvider$InterstitialAdContainerDelegateId onDelegateCreated(final InterstitialAdContainerDelegate adControllerDelegate) {
        final InterstitialAdContainerDelegateProvider$InterstitialAdContainerDelegateId adContainerDelegateId = new InterstitialAdContainerDelegateProvider$InterstitialAdContainerDelegateId();
        InterstitialAdContainerDelegateProvider.sAdContainerDelegates.put(adContainerDelegateId.getId(), adControllerDelegate);
        return adContainerDelegateId;
    }
    
    static void onDelegateDestroyed(final InterstitialAdContainerDelegateProvider$InterstitialAdContainerDelegateId adContainerDelegateId) {
        // After removal the same id yields null from getDelegate.
        InterstitialAdContainerDelegateProvider.sAdContainerDelegates.remove(adContainerDelegateId.getId());
    }
}
