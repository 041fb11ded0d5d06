/*
 * Callback invoked with no result once a fetch of user ids finishes.
 */
package com.meldelix.draw2.model.user;

public interface SMFollowerModel$FetchUsersCallback {
    void complete();
}
