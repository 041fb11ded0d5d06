/*
 * Declares the callback that supplies the hosting Activity to a profile view.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.app.Activity;

public interface MSCEditProfileView$MSCEditProfileViewDataSource {
    Activity getFragmentActivity();
}
