/*
 * Completes one page of a follower detail fetch. It receives the user records returned for a slice
 * of the follower model's sorted list, advances that model's shared fetch offset, and tells the
 * optional callback whether another page is worth asking for. The slice runs from the old offset
 * up to max, so the offset and the sorted list must stay unchanged between the request and this
 * completion.
 */
package com.meldelix.draw2.model.user;

import java.util.Set;

/**
 * Moves the paging offset once a batch of user details comes back.
 */
class SMFollowerModelCacheMoreUsersCompletion implements SMUserCacheModel.GetMultipleUserVOsCallback {

    final Set followersToFetch;

    /**
     * Exclusive end index of the requested slice in mSortedFollowerVOs.
     */
    final int max;

    final SMFollowerModel follower;

    final SMFollowerModel$CacheMoreUsersCallback callback;

    SMFollowerModelCacheMoreUsersCompletion(SMFollowerModel smFollowerModel, Set followersToFetch, int max, SMFollowerModel$CacheMoreUsersCallback cacheMoreUsersCallback) {
        this.follower = smFollowerModel;
        this.followersToFetch = followersToFetch;
        this.max = max;
        this.callback = cacheMoreUsersCallback;
    }

    @Override
    public void completion(Set<SMUserVO> users) {
        // When every requested user came back, the offset simply moves by the returned count.
        int fetchedCount = users.size();
        // If some users did not come back, the offset moves only over the leading run of sorted
        // followers that were returned, so missing ones are asked for again next time.
        if (fetchedCount < this.followersToFetch.size()) {
            fetchedCount = 0;
            // Example: requesting 20 to 24 and getting 20, 21 and 23 moves the offset by 2.
            for (int i = this.follower.mFetchOffset; i < this.max; i++) {
                String userId = this.follower.mSortedFollowerVOs.get(i).getUserId();
                boolean found = false;
                for (SMUserVO user : users) {
                    if (userId.equals(user.getUserId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    break;
                }
                fetchedCount++;
            }
        }

        this.follower.mFetchOffset = this.follower.mFetchOffset + fetchedCount;
        if (this.callback != null) {
            boolean mightHaveMore;

            // More may exist only when the sorted list runs past the end of this slice; a list of
            // 30 with max 25 gives true, and a list of exactly 25 gives false.
            if (this.follower.mSortedFollowerVOs.size() > this.max) {
                mightHaveMore = true;
            } else {
                mightHaveMore = false;
            }

            boolean didFetchMore;
            // Reports no more when the batch came back partly or empty, which stops callers from
            // looping on users that cannot be fetched.
            if (fetchedCount < users.size() || fetchedCount == 0) {
                didFetchMore = false;
            } else {
                didFetchMore = true;
            }
            this.callback.complete(mightHaveMore && didFetchMore);
        }
    }
}
