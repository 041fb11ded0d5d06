/*
 * Hands the finished user lookup to the main handler as a RecommendedApplyRunnable, keeping the
 * two id lists it needs to order the cached users.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.List;
import java.util.Set;

/** Callback after recommended follows have been looked up. */
class RecommendedUsersCallback implements SMUserCacheModel.GetMultipleUserVOsCallback {

    final RecommendedFollowsLoadTask task;

    final List recommendedFollows;
    final List autoFollows;

    RecommendedUsersCallback(RecommendedFollowsLoadTask task, List recommendedFollows, List autoFollows) {
        this.task = task;
        this.recommendedFollows = recommendedFollows;
        this.autoFollows = autoFollows;
    }

    /**
     * userVOs is not read here; RecommendedApplyRunnable pulls the records from the user cache by
     * the stored id lists instead.
     */
    @Override
    public void completion(Set<SMUserVO> userVOs) {
        // Apply on main thread
        this.task.owner.mainHandler.post(new RecommendedApplyRunnable(this));
    }
}
