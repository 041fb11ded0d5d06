// Stand-in for the Facebook SDK 3.x (sign-in service): the legacy API's error.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
