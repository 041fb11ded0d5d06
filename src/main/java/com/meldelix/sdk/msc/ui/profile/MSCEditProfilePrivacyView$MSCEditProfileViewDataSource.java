/*
 * An empty interface with no methods, usable only as a marker type.
 */
package com.meldelix.sdk.msc.ui.profile;

public interface MSCEditProfilePrivacyView$MSCEditProfileViewDataSource
{
}
