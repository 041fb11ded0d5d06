/*
 * Hands the shown feed item to EditProfileFragment.setProfileFromFeedItem with null and true as
 * its last arguments, then closes the share screen.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.ui.profile.EditProfileFragment;

public class ShareEditProfileListener implements View.OnClickListener {
    final ShareDialogActivity activity;

    public ShareEditProfileListener(ShareDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditProfileFragment.setProfileFromFeedItem(activity, ShareDialogActivity.getFeedItem(activity), null, true);
        this.activity.finish();
    }

}
