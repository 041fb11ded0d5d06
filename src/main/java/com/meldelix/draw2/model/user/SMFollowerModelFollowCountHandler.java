/*
 * Applies one follow-count response to two models at once. The following count goes to the
 * followee model and the follower count to the follower model, and the optional callback runs only
 * after both are set.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

/**
 * Handler that writes the server's followee and follower counts into both models. Failures leave
 * the counts unchanged and skip the callback.
 */
final class SMFollowerModelFollowCountHandler extends APIClientResponseHandler<UserService.FollowCountResponse> {

    final SMFolloweeModel followee;

    final SMFollowerModel follower;

    final SMFollowerModel$SetCountsCallback callback;

    /**
     * The response class comes first in this constructor, before the two models and the callback.
     */
    SMFollowerModelFollowCountHandler(Class responseClass, SMFolloweeModel smFolloweeModel, SMFollowerModel smFollowerModel, SMFollowerModel$SetCountsCallback setCountsCallback) {
        super(responseClass);
        this.followee = smFolloweeModel;
        this.follower = smFollowerModel;
        this.callback = setCountsCallback;
    }

    @Override
    public void onSuccess(UserService.FollowCountResponse response, Map<String, String> serverDetails) {
        // The long counts are cast to int.
        this.followee.setIdCount((int) response.followingCount);
        // Set after the followee count, so a callback reading either model sees both values
        // updated.
        this.follower.setIdCount((int) response.followerCount);
        // A null callback is allowed; the counts are stored either way.
        if (this.callback != null) {
            this.callback.complete();
        }
    }

    @Override
    public void onFailure(com.meldelix.draw2.net.Error error, String serverDetails) {
    }
}
