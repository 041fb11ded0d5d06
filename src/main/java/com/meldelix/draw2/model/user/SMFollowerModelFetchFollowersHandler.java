/*
 * Connects a follower id fetch to the caller's completion callback. A successful response is
 * handed to the follower model to parse before the callback runs, while a failure skips parsing
 * and only runs the callback.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

/**
 * Handler for a follower id fetch; the callback is called on both success and failure.
 */
class SMFollowerModelFetchFollowersHandler extends APIClientResponseHandler<UserService.UserIdsResponse> {

    final SMFollowerModel follower;

    final SMFollowerModel$FetchUsersCallback callback;

    /**
     * The callback may be null; both paths check it.
     */
    SMFollowerModelFetchFollowersHandler(SMFollowerModel smFollowerModel, Class responseClass, SMFollowerModel$FetchUsersCallback fetchUsersCallback) {
        super(responseClass);
        this.follower = smFollowerModel;
        this.callback = fetchUsersCallback;
    }

    @Override
    public void onSuccess(UserService.UserIdsResponse response, Map<String, String> serverDetails) {
        // Merges the ids and rebuilds the sorted list used for paging.
        this.follower.parseFetchResults(response);
        if (this.callback != null) {
            this.callback.complete();
        }
    }

    @Override
    public void onFailure(com.meldelix.draw2.net.Error error, String serverDetails) {
        // No error detail reaches the callback, so the caller sees the same completion as on
        // success.
        if (this.callback != null) {
            this.callback.complete();
        }
    }
}
