// Stand-in for the Facebook SDK 3.x (sign-in service): the error a Graph request answered with.
package com.facebook;

public final class FacebookRequestError {
    public enum Category {
        AUTHENTICATION_RETRY,
        AUTHENTICATION_REOPEN_SESSION,
        PERMISSION,
        OTHER
    }

    private final int errorCode;
    private final String errorMessage;
    private final Category category;

    FacebookRequestError(int errorCode, String errorMessage, Category category) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.category = category;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public String toString() {
        // The HTTP status is always 400 here, whereas the SDK prints the status the request
        // actually got.
        return "{HttpStatus: 400, errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
