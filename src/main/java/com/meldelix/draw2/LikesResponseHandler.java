/*
 * Handles the likes request for a LikesUserListAdapter. On success it hands the response to a
 * LikesParseTask on the worker handler; on failure it ends the refresh with the same onDone and
 * leaves the adapter's lists as they were.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.FeedService;

import java.util.Map;

/** Handles the likes response for a feed item. */
class LikesResponseHandler extends APIClientResponseHandler {

    final LikesUserListAdapter owner;
    final Runnable onDone;

    LikesResponseHandler(LikesUserListAdapter owner, Class resultClass, Runnable onDone) {
        super(resultClass);
        this.owner = owner;
        this.onDone = onDone;
    }

    @Override
    public void onSuccess(Object response, Map headers) {
        // Process response in background
        this.handleLikes((FeedService.LikesResponse)response, headers);
    }

    /**
     * Parses response into normal objects.
     */
    public void handleLikes(FeedService.LikesResponse response, Map<String, String> headers) {
        LikesParseTask t = new LikesParseTask(this, response);
        t.execute(SomethingApplication.getWorkerHandler());
    }

    @Override
    public void onFailure(com.meldelix.draw2.net.Error error, String rawResponse) {
        // Nothing is stored on failure, so likeUserIds keeps its previous contents.
        this.owner.finishRefreshAsync(this.onDone);
    }
}
