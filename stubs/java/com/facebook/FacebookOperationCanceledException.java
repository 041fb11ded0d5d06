// Stand-in for the Facebook SDK 3.x (sign-in service): the user cancelled a sign-in or a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException() {
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
