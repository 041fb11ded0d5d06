/*
 * Background task that decides whether the follow badge shows for the header's user. The result
 * goes to setBadgeVisible in onPostExecute.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.UserProfileHeader;

/**
 * Works out whether the signed-in user follows the header's user and shows the badge if so. While
 * a follow is pending the badge shows at once.
 */
public class LoadFollowStatusTask extends ZAsyncTask<Void, Void, Boolean> {
    final UserProfileHeader header;
    final boolean pending;

    public LoadFollowStatusTask(UserProfileHeader header, boolean pending) {
        this.header = header;
        this.pending = pending;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        SMUserVO user = header.getUser();
        // No user, or the signed-in user's own profile, always returns false, even when pending is
        // true.
        if (user == null || user.getUserId().equals(AppCredentials.SHARED_INSTANCE.getUserId())) {
            return false;
        }
        // pending skips the lookup. Otherwise the answer comes from the signed-in user's followee
        // model cache, with no server call made here.
        return pending || SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId())
                .isFollowingCached(user.getUserId());
    }

    @Override
    public void onPostExecute(Boolean following) {
        header.setBadgeVisible(following);
    }
}
