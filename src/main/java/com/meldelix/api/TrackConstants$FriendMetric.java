/*
 * Four friend-count metric names; each constant's toString returns its own name.
 */
package com.meldelix.api;

public enum TrackConstants$FriendMetric {
    num_neighbor,
    num_sn_friends,
    num_friends_with_app,
    num_non_friend_neighbors
}
