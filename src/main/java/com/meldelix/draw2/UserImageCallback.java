package com.meldelix.draw2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;

class UserImageCallback implements SMUserCacheModel.GetUserVOCallback {
    final UserImageTask task;
    UserImageCallback(UserImageTask task) {
        this.task = task;
    }

    @Override
    public void completion(SMUserVO user) {
        if (user != null) {
            // now that we have a populated user, attempt to load image again
            // this may do a fetch, in which case the drawable returned will be the fallback set
            // and after the image is fetched we will notify the client with newly fetched image
            Drawable bestGuess =  task.owner.getDrawableAsync(user.getDisplayImageUrl(), task.callback, task.fallbackId, "profile");
            // A Drawable is compared to an int id here, so the equals check is always false. An
            // immediate BitmapDrawable, meaning a cache hit, is delivered directly, since no later
            // fetch will notify this callback.
            if (task.callback != null && bestGuess != null && !bestGuess.equals(task.fallbackId)) {
                if (bestGuess instanceof BitmapDrawable) {
                    task.callback.onBitmapLoaded(((BitmapDrawable)bestGuess).getBitmap(), user.getDisplayImageUrl());
                }
            }
        }
    }
}
