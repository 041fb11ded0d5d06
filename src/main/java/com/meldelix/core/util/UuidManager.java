/*
 * Returns one identifier per app install: the first call restores it from a private preferences
 * file or, if absent, generates and saves a new one, and the result is cached in a static field
 * for later calls in the process.
 */
package com.meldelix.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.core.localstorage.preferences.SharedPreferencesCompat;

import java.util.UUID;

/**
 * Generates a UUID once and keeps it in shared preferences.
 * 
 */
public class UuidManager
{
    public static final String BACKUP_PERFERENCES_FILE_NAME = "uuid_preferences";

    private static final String TAG = "UuidManager";
    private static final String UUID_KEY = "uuid";

    /**
     * Once set it is returned directly, so the preferences file is not read again in this process.
     */
    private static String mUuid = null;

    public static String getUuid(Context applicationContext)
    {
        if (mUuid == null)
        {
            mUuid = restore(applicationContext);

            if (mUuid == null)
            {
                mUuid = generateNewUuid();
                Log.d(TAG, "Saving UUID: " + mUuid);
                save(mUuid, applicationContext);
            }
        }
        else
        {
            Log.d(TAG, "UUID already exists: " + mUuid);
        }

        return mUuid;
    }

    private static String generateNewUuid()
    {
        // A random UUID's 36-character text loses its four hyphens, leaving 32 lowercase hex
        // characters.
        String newUuid = UUID.randomUUID().toString().toLowerCase().replace("-", "");
        Log.d(TAG, "Generating a new UUID: " + newUuid);
        return newUuid;
    }

    private static String restore(Context applicationContext)
    {
        SharedPreferences preferences = applicationContext.getSharedPreferences(BACKUP_PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        // A null default means an unsaved id reads as null, which getUuid takes as the cue to
        // generate one.
        String uuid = preferences.getString(UUID_KEY, null);
        Log.d(TAG, "Retrieving key: " + UUID_KEY + " with value: " + uuid);
        return uuid;
    }

    private static void save(String uuid, Context applicationContext)
    {
        SharedPreferences preferences = applicationContext.getSharedPreferences(BACKUP_PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(UUID_KEY, uuid);
        SharedPreferencesCompat.apply(editor);
        Log.d(TAG, "Backing up locally in shared preferences: " + UUID_KEY + " value: " + uuid);
    }
}
