/*
 * Merges a followee id list from the server into the followee model, then announces the change on
 * the application event bus with the model's user id. No callback is held, so callers learn of
 * results only through that event.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.FolloweesFetchedEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

/**
 * Response handler for fetchUserIds(); posts FolloweesFetchedEvent only when the merge changed the
 * list. Failures are ignored.
 */
class SMFolloweeModelFetchFolloweesHandler extends APIClientResponseHandler<UserService.UserIdsResponse> {

    final SMFolloweeModel followee;

    SMFolloweeModelFetchFolloweesHandler(SMFolloweeModel smFolloweeModel, Class responseClass) {
        super(responseClass);
        this.followee = smFolloweeModel;
    }

    @Override
    public void onSuccess(UserService.UserIdsResponse response, Map<String, String> serverDetails) {
        // mergeResults returns true only when the server sent ids that were missing locally.
        if (this.followee.mergeResults(response.userIds)) {
            SomethingApplication.getEventBus().post(new FolloweesFetchedEvent(this, this.followee.userId));
        }
    }

    /**
     * A failure posts nothing and leaves the model as it was.
     */
    @Override
    public void onFailure(com.meldelix.draw2.net.Error error, String serverDetails) {
    }
}
