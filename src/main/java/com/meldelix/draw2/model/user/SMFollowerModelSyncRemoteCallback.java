package com.meldelix.draw2.model.user;

/**
 * Callback used by syncRemote; it needs nothing once the fetch completes.
 */
class SMFollowerModelSyncRemoteCallback implements SMFollowerModel$FetchUsersCallback {

    final SMFollowerModel this$0;

    SMFollowerModelSyncRemoteCallback(SMFollowerModel smFollowerModel) {
        this.this$0 = smFollowerModel;
    }

    @Override
    public void complete() {
    }
}
