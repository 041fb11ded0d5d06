/*
 * Connects a followee id fetch to the caller's completion callback. A successful response is
 * handed to the followee model for parsing before the callback fires. A failure leaves the model
 * untouched and only fires the callback.
 */
package com.meldelix.draw2.model.user;

import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.UserService;

import java.util.Map;

/**
 * Response handler for fetchUserIds(callback); the callback is called on both success and failure,
 * so callers are always notified.
 */
class SMFolloweeModelFetchFolloweesCallbackHandler extends APIClientResponseHandler<UserService.UserIdsResponse> {

    final SMFolloweeModel followee;

    final SMFollowerModel$FetchUsersCallback callback;

    /**
     * The callback may be null; both paths check it before calling.
     */
    SMFolloweeModelFetchFolloweesCallbackHandler(SMFolloweeModel smFolloweeModel, Class responseClass, SMFollowerModel$FetchUsersCallback fetchUsersCallback) {
        super(responseClass);
        this.followee = smFolloweeModel;
        this.callback = fetchUsersCallback;
    }

    @Override
    public void onSuccess(UserService.UserIdsResponse response, Map<String, String> serverDetails) {
        // Merges the ids and rebuilds the sorted list used for paging.
        this.followee.parseFetchResults(response);
        if (this.callback != null) {
            this.callback.complete();
        }
    }

    @Override
    public void onFailure(com.meldelix.draw2.net.Error error, String serverDetails) {
        // The callback gets no error detail, so a caller cannot tell a failure from a success by
        // the call alone.
        if (this.callback != null) {
            this.callback.complete();
        }
    }
}
