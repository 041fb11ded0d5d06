/*
 * Answers an is-following question by reading the Boolean under the "following" key of a map
 * response and passing it to the callback; failures yield false.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;

import java.util.Map;

/**
 * Handler for an is-following check. The caller gives a callback that is not null.
 */
class SMFolloweeModelIsFollowingHandler extends APIClientResponseHandler<Map<String, Object>> {

    final SMFolloweeModel followee;

    /**
     * Called once per response, on either path, with no null check.
     */
    final SMFolloweeModel$IsFollowingCallback callback;

    /**
     * No response class is passed here, so the base handler's no-argument constructor runs
     * implicitly.
     */
    SMFolloweeModelIsFollowingHandler(SMFolloweeModel smFolloweeModel, SMFolloweeModel$IsFollowingCallback isFollowingCallback) {
        this.followee = smFolloweeModel;
        this.callback = isFollowingCallback;
    }

    @Override
    public void onSuccess(Map<String, Object> response, Map<String, String> serverDetails) {
        // A missing "following" entry would make unboxing the null Boolean throw.
        this.callback.complete((Boolean) response.get("following"));
    }

    @Override
    public void onFailure(com.meldelix.draw2.net.Error error, String serverDetails) {
        // A failed request is reported as not following.
        this.callback.complete(false);
    }
}
