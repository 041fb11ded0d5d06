/*
 * Persists the device id and anonymous user id in a private shared-preferences file. Both are
 * loaded once at construction, and each is written back synchronously with commit when set.
 */
package com.meldelix.sdk.zap.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

class ZapAnonymousAuthorizationStorage 
{	
	private static final String LOG_TAG = ZapAnonymousAuthorizationStorage.class.getSimpleName();
	
	private static final String MELDELIX_API_DATA = "meldelix_api_data";
	private static final String MELDELIX_DEVICE_ID = "meldelix_device_id";
	private static final String MELDELIX_ANONYMOUS_USER = "meldelix_anonymous_user";
	
	private String mDeviceId;
	private String mAnonymousUserId;
	private SharedPreferences mPrefs;
	
	@SuppressLint("DefaultLocale")
	ZapAnonymousAuthorizationStorage(Context context)
	{
		mPrefs = context.getSharedPreferences(MELDELIX_API_DATA, Context.MODE_PRIVATE);
		
		if (mPrefs.contains(MELDELIX_DEVICE_ID))
		{
			try
			{
				mDeviceId = mPrefs.getString(MELDELIX_DEVICE_ID, null);
			}
			catch (ClassCastException e) 
			{
				Log.e(LOG_TAG, "Exception reading deviceId from SharedPreferences", e);
			}
		}
		
		// A missing or non-string stored value leaves mDeviceId null, so a fresh id replaces it.
		// The new id is a random UUID with its dashes removed and lowercased, giving 32 hex
		// characters.
		if (mDeviceId == null)
		{
			final UUID uuid = UUID.randomUUID();
			final String uuidString = uuid.toString().replace("-", "").toLowerCase(Locale.US);
			mDeviceId = uuidString;
			storeDeviceId();
		}
		
		// A missing or unreadable user id stays null, which makes the authorization flow register
		// the device again.
		if (mPrefs.contains(MELDELIX_ANONYMOUS_USER))
		{
			try
			{
				mAnonymousUserId = mPrefs.getString(MELDELIX_ANONYMOUS_USER, null);
			}
			catch (ClassCastException e) 
			{
				Log.e(LOG_TAG, "Exception reading anonymousUserId from SharedPreferences", e);
			}
		}
	}
	
	public String getAnonymousUserId()
	{
		return mAnonymousUserId;
	}
	
	public String getDeviceId()
	{
		return mDeviceId;
	}
	
	/**
	 * Updates the in-memory value first, then commits, and commit blocks until the write finishes.
	 */
	public void setAnonymousUserId(String anonymousUserId)
	{
		mAnonymousUserId = anonymousUserId;
		storeAnonymousUserId();
	}
	
	private void storeAnonymousUserId()
	{
		final SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(MELDELIX_ANONYMOUS_USER, mAnonymousUserId);
		editor.commit();
	}
	
	private void storeDeviceId()
	{
		final SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(MELDELIX_DEVICE_ID, mDeviceId);
		editor.commit();
	}
}
