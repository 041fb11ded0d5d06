/*
 * Lists the rows of the privacy options adapter, each tied to a title string resource; the number
 * of values sets the adapter's row count.
 */
package com.meldelix.sdk.msc.ui.profile;

import com.meldelix.sdk.wfn.manager.R;

enum MSCEditProfilePrivacyOptionsAdapter$SettingsResource
{

    ChangePrivacy(R.string.privacy_title);

    private int mTitleId;

    public int getTitleId()
    {
        return mTitleId;
    }

    private MSCEditProfilePrivacyOptionsAdapter$SettingsResource(int titleId)
    {
        mTitleId = titleId;
    }
}
