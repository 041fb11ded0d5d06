/*
 * Holds only a log tag, the simple class name "MeldelixAccount".
 */
package com.meldelix.api;

/**
 * Owner of the account response handlers; they log under its tag.
 */
public class MeldelixAccount {

    static final String TAG = MeldelixAccount.class.getSimpleName();
}
