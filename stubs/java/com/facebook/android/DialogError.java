// Stand-in for the Facebook SDK 3.x (sign-in service): the legacy dialogs' error.
package com.facebook.android;

public class DialogError extends Throwable {
    /**
     * Unlike the SDK, no error code or failing URL is kept.
     */
    public DialogError(String message) {
        super(message);
    }
}
