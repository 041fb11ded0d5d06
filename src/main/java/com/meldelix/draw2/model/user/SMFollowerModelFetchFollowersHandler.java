package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

/**
 * Handler for a follower id fetch; the callback is called on both success and failure.
 */
class SMFollowerModelFetchFollowersHandler extends APIClientResponseHandler<UserService.UserIdsResponse> {

    final SMFollowerModel this$0;

    final SMFollowerModel$FetchUsersCallback val$callback;

    SMFollowerModelFetchFollowersHandler(SMFollowerModel smFollowerModel, Class responseClass, SMFollowerModel$FetchUsersCallback fetchUsersCallback) {
        super(responseClass);
        this.this$0 = smFollowerModel;
        this.val$callback = fetchUsersCallback;
    }

    @Override
    public void onSuccess(UserService.UserIdsResponse response, Map<String, String> serverDetails) {
        // Merges the ids and rebuilds the sorted list used for paging.
        this.this$0.parseFetchResults(response);
        if (this.val$callback != null) {
            this.val$callback.complete();
        }
    }

    @Override
    public void onFailure(com.meldelix.draw2.net.Error error, String serverDetails) {
        if (this.val$callback != null) {
            this.val$callback.complete();
        }
    }
}
