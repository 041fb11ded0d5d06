/*
 * Returns a client identifier cached in a static field, loading it on first use from private
 * shared preferences and falling back to the client_id string resource. setClientId stores a new
 * value in those same preferences and replaces the cached one, so later getClientId calls return
 * it without reading storage again.
 */
package com.meldelix.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.core.R;
import com.meldelix.core.localstorage.preferences.SharedPreferencesCompat;

public class ClientIdUtil
{
	private static final String TAG = ClientIdUtil.class.getSimpleName();

	private static final String CLIENT_ID_KEY = "uuid";
	public static final String BACKUP_PERFERENCES_FILE_NAME = "clientid_preferences";

	/**
	 * Null until the first getClientId or setClientId call in this process; once set, it is never
	 * reread from preferences.
	 */
	private static String mClientId = null;

	public static String getClientId(Context context)
	{
		if (mClientId == null)
		{
			// A resource fallback is not written to preferences, so each new process repeats this
			// lookup until setClientId stores a value.
			mClientId = restore(context);
			if (mClientId == null)
			{
				// on the first install, use the value out of client id resource res/values/strings.xml
				mClientId = context.getResources().getString(R.string.client_id);
			}
		}

		Log.d(TAG, "getClientId " + mClientId);
		return mClientId;
	}

	public static void setClientId(Context context, String clientId)
	{
		SharedPreferences sharedPref = context.getSharedPreferences(
				BACKUP_PERFERENCES_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(CLIENT_ID_KEY, clientId);
		SharedPreferencesCompat.apply(editor);
		Log.d(TAG, "Backing up locally in shared preferences: " + CLIENT_ID_KEY + " value: " + clientId);
		mClientId = clientId;
	}

	private static String restore(Context context)
	{
		SharedPreferences sharedPref = context.getSharedPreferences(
				BACKUP_PERFERENCES_FILE_NAME,
				Context.MODE_PRIVATE);
		String result = sharedPref.getString(CLIENT_ID_KEY, null);
		Log.d(TAG, "Retrieving key: " + CLIENT_ID_KEY + " with value: " + result);
		return result;
	}
}
