package com.meldelix.sdk.msc.providers;

import android.content.ContentProvider;

/**
 * Base class for MSC content providers.
 *
 * This base class provides a consistent mechanism for initializing a provider
 * upon first request.
 *
 */
public abstract class ProviderBase extends ContentProvider {
    // member variables
    private volatile boolean mInitialized = false;


    /**
     * This function is called from all content provider CRUD operations to
     * ensure that the component has been initialized.
     */
    protected void init() {
        // initialize the items if not already init'd
        if (!mInitialized) {
            // get the lock
            synchronized (this) {
                // if still not initialized, initialize
                if (!mInitialized) {
                    // retrieve the uris
                    initUris();
                    // Set only after initUris() returns, so no other thread sees the flag as true
                    // while the matcher is half built. If initUris() throws, the flag stays false
                    // and the next call tries again.
                    mInitialized = true;
                }
            }
        }
    }

    /**
     * function that provides child classes with location to initialize the URI
     * matching scheme for each variant of the content provider's functionality.
     */
    protected abstract void initUris();
}
