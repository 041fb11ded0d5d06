/*
 * Unchecked exception with a fixed message telling the caller to wait until the startup sequence
 * has completed before reading account data.
 */
package com.meldelix.sdk.economy.exception;

public class AccountDataNotAvailableException extends RuntimeException
{
    private static final long serialVersionUID = 7858189848873944215L;

    public AccountDataNotAvailableException()
    {
        super("Account data is not available. Wait until startup sequence has completed.");
    }
}
