/*
 * Fetches a user by key through the user cache model. The UserImageCallback it passes then asks
 * the loader for that user's display image asynchronously. getDrawableOrCached starts it when the
 * user is not cached and sync is false.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;

class UserImageTask extends ZAsyncTask<Void, Void, Void> {

    final ImageLoader owner;
    final String url;
    final BitmapCallback callback;
    final int fallbackId;

    UserImageTask(ImageLoader owner, String url, BitmapCallback callback, int fallback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
        this.fallbackId = fallback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // fetch userVO (should not already be available and cached though)
        SomethingApplication.getDataManager().getUserCacheModel().getUser(url, new UserImageCallback(this));
        return null;
    }
}
