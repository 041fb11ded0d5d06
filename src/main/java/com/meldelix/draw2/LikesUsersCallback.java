/*
 * Appends a page of fetched users to the likes adapter, advances its offset by the number of users
 * returned, and ends the refresh.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.Set;

class LikesUsersCallback implements SMUserCacheModel.GetMultipleUserVOsCallback {

    final LikesUserListAdapter owner;
    final Runnable onDone;

    LikesUsersCallback(LikesUserListAdapter owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public void completion(Set<SMUserVO> userVOs) {
        this.owner.users.addAll(userVOs);
        this.owner.offset += userVOs.size();

        // Have we loaded everyone yet?
        if (this.owner.users.size() == this.owner.likeUserIds.size()) {
            // This is set only when users and likeUserIds have the same size, for example 45 ids
            // and 45 users.
            this.owner.reloading = true;
        }

        this.owner.finishRefreshAsync(this.onDone);
    }
}
