package com.meldelix.draw2.model.user;

/**
 * Callback used by syncRemote; it needs nothing once the fetch completes.
 */
class SMFollowerModel$4 implements SMFollowerModel$FetchUsersCallback {

    final SMFollowerModel this$0;

    SMFollowerModel$4(SMFollowerModel smFollowerModel) {
        this.this$0 = smFollowerModel;
    }

    @Override
    public void complete() {
    }
}
