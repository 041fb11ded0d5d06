/*
 * Holds a single constant, -1, named as the marker for a missing resource.
 */
package com.meldelix.sdk.msc.ui.profile;

public interface MSCEditProfilePrivacyOptionsAdapter$ResourceKey
{

    public static final int RESOURCE_NOT_FOUND = -1;
}
