package com.meldelix.draw2;

import java.util.List;

/** Runnable to refresh the list with the loaded user VOs. */
class FacebookFriendsApplyRunnable implements Runnable {

    final FacebookFriendsMergeCallback callback;
    final List sortedUsers;

    FacebookFriendsApplyRunnable(FacebookFriendsMergeCallback callback, List sortedUsers) {
        this.callback = callback;
        this.sortedUsers = sortedUsers;
    }

    @Override
    public void run() {
        // Apply friends to list on main thread
        this.callback.task.owner.friendUsers = this.sortedUsers;
        this.callback.task.owner.friendsLoaded = true;

        // Exit refresh loop
        this.callback.task.owner.finishRefreshAsync(this.callback.task.onDone);
    }
}
