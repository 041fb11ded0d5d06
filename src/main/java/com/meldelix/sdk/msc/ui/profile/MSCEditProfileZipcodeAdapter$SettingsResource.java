/*
 * Enumerates the zipcode adapter's rows, each bound to a title string resource.
 */
package com.meldelix.sdk.msc.ui.profile;

import com.meldelix.sdk.wfn.manager.R;

enum MSCEditProfileZipcodeAdapter$SettingsResource {
    ChangeZipcode(R.string.location_postal_code);
    
    private int mTitleId;

    public int getTitleId() {
        return this.mTitleId;
    }

    /**
     * Each constant stores its title resource ID, which callers resolve later through a Context.
     */
    private MSCEditProfileZipcodeAdapter$SettingsResource(int titleKey) {
        this.mTitleId = titleKey;
    }
}
