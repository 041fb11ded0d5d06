/*
 * Passes the Friends instance, the listener and the error code unchanged to
 * Friends$FriendListResponseHandler, which handles the response.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

/**
 * Handler for getList; it parses the response the same way the generic list handler does.
 */
class FriendsGetListResponseHandler extends Friends$FriendListResponseHandler {
    /**
     * A final copy of the same Friends reference, set after super returns.
     */
    final Friends mFriends;

    FriendsGetListResponseHandler(Friends friends, SocialUtil.SocialResponseListener listener, int errorCode) {
        super(friends, listener, errorCode);
        mFriends = friends;
    }
}
