/*
 * Declares the contract for a preferences store: typed reads that fall back to a caller-supplied
 * default, typed writes, encrypted variants that keep every value as encrypted text, and change
 * listeners. Callers first pass a context to init, then pick a file with setup, and only after
 * both do reads and writes reach storage. The encrypted int, long, float and boolean setters turn
 * the value into text and go through setEncryptedString, and the matching getters decrypt that
 * text and parse it back. Listeners learn the key of each change through the nested PrefsListener
 * callback.
 */
package com.meldelix.core.localstorage.preferences;

import android.content.Context;

/**
 * Interface providing ways to access SharedPreferences.
 */
public interface Prefs {

	/**
	 * File name opened by the one-argument setup and by the two-argument setup when it is given a
	 * null name. The implementation hands it to Context.getSharedPreferences, so every caller that
	 * relies on the default reads and writes the same file.
	 */
	public static final String DEFAULT_SHARED_PREFS_FILENAME = "Prefs";

	/**
	 * Initializes the Prefs
	 *
	 * @param context for creating the SharedPreferences (recommend using app context)
	 */
	public void init(Context context);

	/**
	 * Sets up SharedPreferences for use in the application
	 *
	 * @param privateFile should the preferences be saved to the private filesystem for your app
	 * @param filename supplies a filename for the preferences, will use the default filename otherwise
	 */
	public void setup(boolean privateFile, String filename);

	/**
	 * Re-configures the shared preferences file. This currently only supports shared preferences files
	 * that are scoped to their package alone, or scoped to the world.
	 * 
	 * @param privateFile
	 */
	public void setup(boolean privateFile);

	/**
	 * Gets an int preference of the given key. If none is found, the default value
	 * passed in is returned.
	 *
	 * @param key
	 * @param def
	 * @return int for preference or default if none
	 */
	public int getInt(String key, int def);

	/**
	 * Gets a long preference of the given key. If none is found, the default
	 * value passed in is returned.
	 *
	 * @param key
	 * @param def
	 * @return long for preference or default if none
	 */
	public long getLong(String key, long def);

	/**
	 * Gets a float preference of the given key. If none is found, the default
	 * value passed in is returned.
	 *
	 * @param key
	 * @param def
	 * @return float for preference or default if none
	 */
	public float getFloat(String key, float def);

	/**
	 * Gets a String preference of the given key. If none is found, the default
	 * value passed in is returned.
	 *
	 * @param key
	 * @param def
	 * @return String for preference or default if none
	 */
	public String getString(String key, String def);

	/**
	 * Gets a boolean preference of the given key. If none is found, the default
	 * value passed in is returned.
	 *
	 * @param key
	 * @param def
	 * @return boolean for preference or default if none
	 */
	public boolean getBoolean(String key, boolean def);

	/**
	 * Sets the value of an int preference and commits it to permanent storage.
	 *
	 * @param key
	 * @param value
	 */
	public void setInt(String key, int value);

	/**
	 * Sets the value of a long preference and commits it to permanent storage.
	 *
	 * @param key
	 * @param value
	 */
	public void setLong(String key, long value);

	/**
	 * Sets the value of a float preference and commits it to permanent storage.
	 *
	 * @param key
	 * @param value
	 */
	public void setFloat(String key, float value);

	/**
	 * Sets the value of a String preference and commits it to permanent storage.
	 *
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value);

	/**
	 * Sets the value of a boolean preference and commits it to permanent storage.
	 *
	 * @param key
	 * @param value
	 */
	public void setBoolean(String key, boolean value);

	/**
	 * Registers a PrefsListener that will be notified of SharedPreferences changes.
	 * Do not forget to call deregisterListeners otherwise can cause memory release
	 * and performance issues.
	 *
	 * @param listener
	 */
	public void registerListener(PrefsListener listener);

	/**
	 * Stops a PrefsListener from receiving notifications of SharedPreference
	 * modifications.
	 *
	 * @param listener
	 */
	public void deregisterListener(PrefsListener listener);

	/**
	 * Encrypts and saves a string value to shared preferences.
	 *
	 * @param key
	 * @param value
	 */
	public void setEncryptedString(String key, String value);

	/**
	 * Takes an integer value, converts it to a string, and then counts on setEncryptedString
	 * to encrypt the string, and save it to shared preferences.
	 *
	 * @param key
	 * @param value
	 */
	public void setEncryptedInt(String key, int value);

	/**
	 * Takes a long value, converts it to a string, and then counts on setEncryptedString
	 * to encrypt the string, and save it to shared preferences.
	 *
	 * @param key
	 * @param value
	 */
	public void setEncryptedLong(String key, long value);

	/**
	 * Takes a float value, converts it to a string, and then counts on setEncryptedString
	 * to encrypt the string, and save it to shared preferences.
	 *
	 * @param key
	 * @param value
	 */
	public void setEncryptedFloat(String key, float value);

	/**
	 * Takes a boolean value, converts it to a string, and then counts on setEncryptedString
	 * to encrypt the string, and save it to shared preferences.
	 *
	 * @param key
	 * @param value
	 */
	public void setEncryptedBoolean(String key, boolean value);

	/**
	 * Grabs the encrypted string from shared preferences and returns it decrypted.
	 *
	 * @param key
	 * @param defValue
	 *
	 * @return The value of the preference if existing, the default value otherwise.
	 */
	public String getDecryptedString(String key, String defValue);

	/**
	 * Grabs the encrypted string from shared preferences, decrypts it and returns an invoked
	 * Integer.parseInt. It fails gracefully and returns the default value.
	 *
	 * @param key
	 * @param defValue
	 *
	 * @return The value of the preference if existing, the default value otherwise.
	 */
	public int getDecryptedInt(String key, int defValue);

	/**
	 * Grabs the encrypted string from shared preferences, decrypts it and returns an invoked
	 * Long.parseLong. It fails gracefully and returns the default value.
	 *
	 * @param key
	 * @param defValue
	 *
	 * @return The value of the preference if existing, the default value otherwise.
	 */
	public long getDecryptedLong(String key, long defValue);

	/**
	 * Grabs the encrypted string from shared preferences, decrypts it and returns an invoked
	 * Float.parseFloat. It fails gracefully and returns the default value.
	 *
	 * @param key
	 * @param defValue
	 *
	 * @return The value of the preference if existing, the default value otherwise.
	 */
	public float getDecryptedFloat(String key, float defValue);

	/**
	 * Grabs the encrypted string from shared preferences, decrypts it and returns an invoked
	 * Boolean.parseBoolean.
	 *
	 * @param key
	 * @param defValue
	 *
	 * @return The parsed value of the preference if existing, the parsed default value otherwise.
	 */
	public boolean getDecryptedBoolean(String key, boolean defValue);

	/**
	 * Interface for clients wishing to listen for changes to SharedPreferences
	 */
	public interface PrefsListener {

		/**
		 * Called when value changes to SharedPreference
		 *
		 * @param key
		 */
		public void onConfigChanged(String key);

	}
}
