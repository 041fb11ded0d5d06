package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

/**
 * Handler for deny; it only adds a second reference to the Friends instance.
 */
class Friends$3 extends Friends$FriendsAddConfirmRemoveResponseHandler {
    final Friends mFriends;

    Friends$3(Friends friends, SocialUtil.SocialResponseListener listener, int errorCode) {
        super(friends, listener, errorCode);
        mFriends = friends;
    }
}
