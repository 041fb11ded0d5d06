/*
 * Unchecked exception with a fixed message saying the requested API function is unavailable in the
 * current feature mode.
 */
package com.meldelix.sdk.economy.exception;

public class FeatureNotSupportedException extends RuntimeException
{
    private static final long serialVersionUID = -5682429016900830366L;

    public FeatureNotSupportedException()
    {
        super("This API function is not available in the current feature mode.");
    }
}
