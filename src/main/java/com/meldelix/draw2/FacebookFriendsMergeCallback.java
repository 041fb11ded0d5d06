/*
 * Merges the user records fetched for opponents with a list of Facebook friends, sorts the union
 * with the owner's last-visit comparator and posts the sorted list to the owner's main handler,
 * where FacebookFriendsApplyRunnable applies it. The task's owner supplies both the comparator and
 * the handler.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Callback to apply the Facebook friends to the list. */
class FacebookFriendsMergeCallback implements SMUserCacheModel.GetMultipleUserVOsCallback {

    final FacebookFriendsLoadTask task;
    /**
     * Raw list whose entries go straight into the set of SMUserVO, so each entry has to be an
     * SMUserVO for the comparator to sort it.
     */
    final List facebookFriends;

    FacebookFriendsMergeCallback(FacebookFriendsLoadTask task, List facebookFriends) {
        this.task = task;
        this.facebookFriends = facebookFriends;
    }

    @Override
    public void completion(Set<SMUserVO> userVOs) {
        // User VOs of our opponents
        Set<SMUserVO> finalUserList = new HashSet<SMUserVO>(userVOs);

        // Add Facebook friends to this list
        finalUserList.addAll(this.facebookFriends);

        // Sort users based on last visited
        List<SMUserVO> allUsers = new ArrayList<SMUserVO>(finalUserList);
        // Sorted off the main thread, with the most recent visit first.
        Collections.sort(allUsers, this.task.owner.lastVisitComparator);

        // Apply refreshed collection on main thread
        this.task.owner.mainHandler.post(new FacebookFriendsApplyRunnable(this, allUsers));
    }
}
