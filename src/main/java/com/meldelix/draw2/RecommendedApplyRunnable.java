package com.meldelix.draw2;

/** Runnable to apply recommended follows onto the list. */
class RecommendedApplyRunnable implements Runnable {

    final RecommendedUsersCallback callback;

    RecommendedApplyRunnable(RecommendedUsersCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Order master list of users
        this.callback.task.owner.recommendedUsers = this.callback.task.owner.userCache.getOrderedCachedUsers(this.callback.recommendedFollows);
        this.callback.task.owner.autoFollowUsers = this.callback.task.owner.userCache.getOrderedCachedUsers(this.callback.autoFollows);

        // Both the recommended and the auto-follow lists count as one loaded flag.
        this.callback.task.owner.recommendedLoaded = true;

        // Exit refresh loop
        this.callback.task.owner.finishRefreshAsync(this.callback.task.onDone);
    }
}
