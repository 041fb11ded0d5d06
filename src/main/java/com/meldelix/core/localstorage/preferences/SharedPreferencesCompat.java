/*
 * A single static helper that callers use in place of commit when saving editor changes; it
 * returns before the disk write completes, so it gives no success result.
 */
package com.meldelix.core.localstorage.preferences;

import android.content.SharedPreferences;

/**
 * Saves a preferences editor without blocking the caller.
 */
public class SharedPreferencesCompat {

    /**
     * Writes the editor's changes to memory at once and to disk in the background.
     * @param editor the editor to save
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
