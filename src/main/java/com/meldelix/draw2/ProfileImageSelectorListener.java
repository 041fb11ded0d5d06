/*
 * Applies a confirmed choice from the profile image picker. An item with a profile image URL
 * selects the Facebook photo, and any other item selects its feed URI; cancelling does nothing.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.ui.profile.ProfileImageSelectorActivity;

public class ProfileImageSelectorListener implements RecycledDrawingConfirmDialogListener {
    final ProfileImageSelectorActivity activity;

    public ProfileImageSelectorListener(ProfileImageSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(SMFeedItemVO item) {
        if (item.getImageUrlForProfile() != null) {
            ProfileImageSelectorActivity.selectFbPhoto(this.activity);
        } else {
            ProfileImageSelectorActivity.selectFeedUri(this.activity, item.getUri());
        }
    }

    @Override
    public void onCancel() {
    }
}
