/*
 * Handles the Facebook connect result for the invite screen. Success finishes the owner's
 * activity, and failures become an error toast queued on the sync manager.
 */
package com.meldelix.draw2;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Response;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

class FacebookConnectCallback implements FacebookCallback {
    final InviteFacebookClickListener owner;

    FacebookConnectCallback(InviteFacebookClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Response response) {
        this.owner.activity.finish();
    }

    @Override
    public void onError(Object error) {
        // A cancelled operation shows nothing. Authorization failures get the not-authenticated
        // title text, and any other error gets the unexpected-error message.
        if (error instanceof FacebookOperationCanceledException) {
        } else {
            String errorMsg;
            if (error instanceof FacebookAuthorizationException) {
                errorMsg = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_not_facebook_authenticated_title);
            } else {
                errorMsg = LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_facebook_unexpected_message);
            }
            // Both error texts come from the error package of the LanguageManager.
            SomethingApplication.getSyncManager().showNext(new ErrorToast(errorMsg), 3500L);
        }
    }
}
