/*
 * Immutable value describing a failed API call by domain, numeric code and text; toString joins
 * all three into one line.
 */
package com.meldelix.sdk.economy.core;

/**
 * An error of an API call: where it arose, a code and a description.
 */
public class MeldelixError {

    public enum Domain {
        /** Built or read wrongly on the client. */
        INTERNAL,
        /** The transport failed or the status was not 2xx; the code is the HTTP status. */
        HTTP,
        /** The API answered with an error object. */
        API,
        /** The caller cancelled the call. */
        PLUGIN
    }

    private final Domain mDomain;
    /**
     * Its meaning depends on mDomain: for HTTP it is the status, and for the other domains it is
     * whatever the code that builds the error passes in.
     */
    private final int mCode;
    private final String mDescription;

    public MeldelixError(Domain domain, int code, String description) {
        mDomain = domain;
        mCode = code;
        mDescription = description;
    }

    public Domain getDomain() {
        return mDomain;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        // For example, HTTP, 404 and "Not Found" print as MeldelixError(HTTP, 404): Not Found.
        return "MeldelixError(" + mDomain + ", " + mCode + "): " + mDescription;
    }
}
