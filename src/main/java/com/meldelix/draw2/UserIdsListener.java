/*
 * Callback that takes a set of user ids once a lookup completes.
 */
package com.meldelix.draw2;

import java.util.Set;

/**
 * Receives a set of user ids (the users the current user chats with).
 */
public interface UserIdsListener {
    void onComplete(Set<String> userIds);
}
