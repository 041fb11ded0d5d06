/*
 * Callback told whether more users remain to be cached after a fetch.
 */
package com.meldelix.draw2.model.user;

public interface SMFollowerModel$CacheMoreUsersCallback {
    void complete(boolean hasMore);
}
