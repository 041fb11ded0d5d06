/*
 * Wraps a failed service call as an exception carrying a numeric code. The message is the error
 * map's "message" when present; otherwise it is the cause's message, or null when there is no
 * cause. The code is read from the map's "code", and it is 0 when there is no map.
 */
package com.meldelix.draw2.net;

import java.util.Map;

/**
 * A failed service call: the "error" object of the response body (code, message) when there is
 * one, and the exception that ended the request.
 */
public class Error extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mCode;

    public Error(Map errorMap, Throwable cause) {
        super(errorMap != null && errorMap.get("message") != null ? String.valueOf(errorMap.get("message"))
                : (cause != null ? cause.getMessage() : null), cause);
        Object code = errorMap != null ? errorMap.get("code") : null;
        // Codes come as JSON numbers (parsed to Double) or as text; anything else counts as 0.
        int value = 0;
        if (code instanceof Number) {
            // Example: a parsed JSON code of 103.0 becomes 103, and a text code "abc" becomes 0.
            value = ((Number) code).intValue();
        } else if (code != null) {
            try {
                value = Integer.parseInt(code.toString());
            } catch (NumberFormatException e) {
                value = 0;
            }
        }
        mCode = value;
    }

    public int getCode() {
        return mCode;
    }
}
