/*
 * Completion for a user cache lookup. It hides the progress indicator when the context is a
 * BaseActivity, then opens the user's profile if a user came back, or logs an error if not.
 */
package com.meldelix.draw2;

import android.content.Context;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.profile.ProfileActivity;

public final class ProfileUserCacheCallback implements SMUserCacheModel.GetUserVOCallback {
    final Context context;
    final String userId;

    public ProfileUserCacheCallback(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    public void completion(SMUserVO vo) {
        // Progress is hidden first, so it clears in both the found and not-found cases.
        if (this.context instanceof BaseActivity) {
            ((BaseActivity) this.context).hideProgress();
        }
        if (vo == null) {
            Log.e(ProfileActivity.trimInstances(), "userId=" + this.userId + "was not in the cache and could not be fetched from the UserService");
        } else {
            ProfileActivity.openProfile(this.context, this.userId);
        }
    }
}
