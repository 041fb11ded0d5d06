// Stand-in for the Facebook SDK 3.x (sign-in service): the user is not (or no longer) signed in.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException() {
    }

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
