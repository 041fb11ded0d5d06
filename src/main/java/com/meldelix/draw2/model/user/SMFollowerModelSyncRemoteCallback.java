/*
 * No-op fetch completion holding the follower model; the fetch matters only for the data it stores
 * in that model.
 */
package com.meldelix.draw2.model.user;

/**
 * Callback used by syncRemote; it needs nothing once the fetch completes.
 */
class SMFollowerModelSyncRemoteCallback implements SMFollowerModel$FetchUsersCallback {

    final SMFollowerModel follower;

    SMFollowerModelSyncRemoteCallback(SMFollowerModel smFollowerModel) {
        this.follower = smFollowerModel;
    }

    @Override
    public void complete() {
    }
}
