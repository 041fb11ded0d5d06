// Stand-in for the Facebook SDK 3.x (sign-in service): the base of its exceptions.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
