package com.meldelix.sdk.msc.api.services;

import java.util.List;

import org.json.JSONArray;

/**
 * Filter for Meldelix User's friends
 */
public class FilterFriends extends Filter {
    private List<User> mFriends;

    /**
     * Constructor
     *
     * @param name - name of the leaderboard this filter applies to.
     * @param friends - A list of Users containing the friends for the loggedin user.
     */
    public FilterFriends(String name, List<User> friends) {
        super(name);

        mFriends = friends;

        // Always marks the filter as friends even when the list is null; zids are then left out.
        updateFilter("filter", "friends");

        if (friends != null) {
            JSONArray zids = new JSONArray();
            for (User friend : friends) {
                // Each friend's zid is added in list order.
                zids.put(friend.getZid());
            }
            // The current user is added last so they appear among their friends; throws if there
            // is no user session.
            zids.put(UserService.getUserSession(false).getZid());
            updateFilter("zids", zids);
        }
    }

    /**
     * Get the filtered list of friends for the loggedin user.
     * @return List of friends.
     */
    public List<User> getFriends() {
        return mFriends;
    }
}
