/*
 * Keeps the stored Facebook session's token in step with the Facebook wrapper. When the wrapper
 * reports a new token and expiration time, the listener fetches the current Facebook session from
 * MiSocial's session manager and updates it in place. If no session exists, it logs and drops the
 * update.
 */
package com.meldelix.sdk.misocial;

import com.meldelix.core.usersession.FacebookUserSession;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.sdk.snwrappers.FacebookWrapper$FaceBookTokenUpdateListener;

/**
 * Property of MiSocial, handles a token update notification from FacebookWrapper, which MiSocial passes to
 * UserSessionManager to ensure FB tokens get updated centrally.
 */
class MiSocialFacebookTokenUpdateListener implements FacebookWrapper$FaceBookTokenUpdateListener {
    final MiSocial miSocial;

    MiSocialFacebookTokenUpdateListener(MiSocial miSocial) {
        this.miSocial = miSocial;
    }

    @Override
    public void onTokenUpdated(String token, long expirationTime) {
        // The session is looked up on each update, so a session added after this listener was
        // registered still gets the token.
        FacebookUserSession mFBSession = (FacebookUserSession)miSocial.mSessionManager.getSession(SNID.Facebook);
        if(mFBSession == null) {
            // With no Facebook session the token update is dropped after logging.
            Log.e("MiSocial", "Failed to report fb token update to USM - no session for FB currently");
        }else {
            // The token and expiration time are passed on as received; no check compares
            // expirationTime with the value already stored.
            mFBSession.update(token, expirationTime);
        }
    }
}
