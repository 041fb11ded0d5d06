/*
 * Reads the recommended and auto-follow id lists from the runtime setup on the worker thread and
 * strips the viewer's own id and hashtag ids from each. It then asks the user cache for the union
 * of both lists. RecommendedUsersCallback keeps both lists so the records can be ordered once they
 * arrive.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.net.DependencyManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Async task to load recommended follows and autofollows. */
class RecommendedFollowsLoadTask extends ZAsyncTask<Void, Void, Void> {

    final RecommendedUserListAdapter owner;
    final Runnable onDone;

    RecommendedFollowsLoadTask(RecommendedUserListAdapter owner, Runnable onDone) {
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Process runtime setup
        List<String> recommendedFollows = DependencyManager.getInstance().getSetup().getRecommendedFollowsFromRuntimeSetup();
        // Filtering happens in place, so the callback receives the same trimmed lists.
        this.owner.removeExcludedIds(recommendedFollows);

        List<String> autoFollows = DependencyManager.getInstance().getSetup().getRecommendedAutoFollowsFromRuntimeSetup();
        this.owner.removeExcludedIds(autoFollows);

        // Collect all ids to look up
        Set<String> userIds = new HashSet<String>(recommendedFollows);
        // A user who appears in both lists is fetched only once.
        userIds.addAll(autoFollows);

        // Fetch user records for our known recommended users
        this.owner.userCache.getUsers(userIds, new RecommendedUsersCallback(
                this, recommendedFollows, autoFollows));

        return null;
    }
}
