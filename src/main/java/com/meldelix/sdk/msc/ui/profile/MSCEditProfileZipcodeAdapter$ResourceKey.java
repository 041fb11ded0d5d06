/*
 * Holds a shared constant for resource lookups in the zipcode adapter.
 */
package com.meldelix.sdk.msc.ui.profile;

public interface MSCEditProfileZipcodeAdapter$ResourceKey {
    public static final int RESOURCE_NOT_FOUND = -1;
}
