/*
 * Bridges a user cache lookup, whose completion may arrive on any thread, to the profile header on
 * the main thread. It does this by storing the user and posting itself to the main looper.
 */
package com.meldelix.draw2;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.UserProfileHeader;

/**
 * Hands a fetched user to the profile header on the main thread.
 */
public class UserFetchCallback implements SMUserCacheModel.GetUserVOCallback, Runnable {
    final UserProfileHeader header;
    private SMUserVO user;

    public UserFetchCallback(UserProfileHeader header) {
        this.header = header;
    }

    @Override
    public void completion(SMUserVO user) {
        // The user is kept in a field for run to read, and a null user is passed through
        // unchanged.
        this.user = user;
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        header.onUserFetched(user);
    }
}
