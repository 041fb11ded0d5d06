/*
 * Passes the Friends instance, the listener and the error code unchanged to
 * Friends$FriendsAddConfirmRemoveResponseHandler, which handles the response.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

/**
 * Handler for add; it only adds a second reference to the Friends instance.
 */
class FriendsAddResponseHandler extends Friends$FriendsAddConfirmRemoveResponseHandler {
    /**
     * A final copy of the same Friends reference, set after super returns.
     */
    final Friends mFriends;

    FriendsAddResponseHandler(Friends friends, SocialUtil.SocialResponseListener listener, int errorCode) {
        super(friends, listener, errorCode);
        mFriends = friends;
    }
}
