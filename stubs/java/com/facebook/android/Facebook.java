// Stand-in for the Facebook SDK 3.x (sign-in service): the legacy Facebook handle, bound to a Session.
package com.facebook.android;

import android.os.Bundle;

import com.facebook.Session;

public class Facebook {
    private Session session;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public interface ServiceListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(Error e);
    }

    /**
     * The app id is ignored here, while the SDK throws IllegalArgumentException for a null id.
     */
    public Facebook(String appId) {
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public String getAccessToken() {
        return session != null ? session.getAccessToken() : null;
    }

    public long getAccessExpires() {
        return session != null && session.getExpirationDate() != null ? session.getExpirationDate().getTime() : 0L;
    }
}
