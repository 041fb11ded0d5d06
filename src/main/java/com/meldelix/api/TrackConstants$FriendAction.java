/*
 * Two friend actions, add and remove; toString gives the lowercase name.
 */
package com.meldelix.api;

public enum TrackConstants$FriendAction {
    add,
    remove
}
