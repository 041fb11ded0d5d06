/*
 * Replaces the adapter's users with the follower model's cached sorted list, sets reloading to
 * true when the cache load failed, and ends the refresh with the task's onDone.
 */
package com.meldelix.draw2;

/** Runnable to refresh the list with the cached sorted users. */
class FollowUsersRefreshRunnable implements Runnable {

    final FollowUsersCacheCallback callback;
    final boolean success;

    FollowUsersRefreshRunnable(FollowUsersCacheCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    public void run() {
        this.callback.task.owner.reloading = !this.success;
        // The list is replaced whole, not appended to, so it holds exactly what the follower model
        // has cached at this moment.
        this.callback.task.owner.users = this.callback.task.owner.followerModel.getCachedSortedUsers();
        this.callback.task.owner.finishRefresh(this.callback.task.onDone);
    }
}
