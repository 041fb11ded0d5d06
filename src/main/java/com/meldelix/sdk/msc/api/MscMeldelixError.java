/*
 * Carries an error that cannot change once built: where it arose, a numeric code and a message.
 * toString joins the three, so an API error with code 401 and message "denied" prints "API error
 * 401: denied".
 */
package com.meldelix.sdk.msc.api;

/**
 * An error reported by a Meldelix Msc service request.
 */
public class MscMeldelixError {

    /**
     * Where the error came from: the server API, the plugin (parsing the response), the SDK
     * itself, or the HTTP layer.
     */
    public enum Domain {
        API,
        PLUGIN,
        INTERNAL,
        HTTP
    }

    private final Domain mDomain;
    /**
     * Codes are not checked here; Account uses 0 for parse errors and MsdkAuthorization uses 1 for
     * a failed anonymous sign-in.
     */
    private final int mCode;
    private final String mMessage;

    public MscMeldelixError(Domain domain, int code, String message) {
        mDomain = domain;
        mCode = code;
        mMessage = message;
    }

    public Domain getDomain() {
        return mDomain;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mDomain + " error " + mCode + ": " + mMessage;
    }
}
