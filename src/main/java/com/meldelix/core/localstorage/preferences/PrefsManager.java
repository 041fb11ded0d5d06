/*
 * Keeps one process-wide handle on an Android SharedPreferences file and offers typed reads and
 * writes plus AES-encrypted string storage over it. Calls must come in order: init stores the
 * application context and sets the initialized flag, then setup opens the file into mPrefs. Every
 * getter and setter tests only the flag, so setup must follow init before any read or write. Each
 * plain setter writes through an editor and then tells every registered listener the changed key.
 * Encrypted setters turn values into text, encrypt it and store Base64 text through setString, and
 * the decrypting getters reverse this, falling back to the caller's default.
 */
package com.meldelix.core.localstorage.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.meldelix.core.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public enum PrefsManager implements Prefs {

	/**
	 * The single enum constant makes the context, open file and listener set shared by every
	 * caller in the process.
	 */
	INSTANCE;

	private static final String LOG_TAG = "PrefsManager";

	// Placeholder key bytes (256-bit AES key)
	private static final SecretKey AES_KEY = new SecretKeySpec(
			new byte[32], "AES");

	/**
	 * Holds the application context from init; only setup uses it, to open the preferences file.
	 */
	private Context mContext;

	// -------------------------------------------------------------------

	private final Set<PrefsListener> mListeners = new HashSet<PrefsListener>();

	/**
	 * Set only by init with a non-null context and never reset; without it every getter returns
	 * the passed default and every setter does nothing.
	 */
	private boolean mInitialized = false;

	/**
	 * Stays null until setup runs and is replaced on each later setup call.
	 */
	private SharedPreferences mPrefs = null;

	// -------------------------------------------------------------------

	/**
	 * Initialization for Prefs handler
	 * 
	 * @param context
	 *            for creating SharedPreferences object
	 */
	public void init(Context context) {
		if (context != null) {
			// The application context is kept rather than the caller's, so this long-lived
			// singleton does not hold on to an Activity.
			this.mContext = context.getApplicationContext();

			this.mInitialized = true;
		}
	}

	/**
	 * Initialize the Prefs to read from the Package domain by name and
	 * preference access mode.
	 * 
	 * @param privateFile
	 * @param domain
	 */
	public void setup(boolean privateFile, String domain) {
		// Calling setup before init does nothing, leaving mPrefs null.
		if (this.mInitialized) {
			int accessMode = (privateFile ? Context.MODE_PRIVATE
					: Context.MODE_PRIVATE);
			// A null name falls back to DEFAULT_SHARED_PREFS_FILENAME, the same file the
			// one-argument setup opens.
			if (domain == null)
				domain = DEFAULT_SHARED_PREFS_FILENAME;
			this.mPrefs = this.mContext.getSharedPreferences(domain, accessMode);
			// Switching files drops all registered listeners, so callers must register again after
			// each setup.
			mListeners.clear();
		}
	}

	/**
	 * Initialize the Prefs to the default domain
	 * 
	 * @param privateFile
	 */
	public void setup(boolean privateFile) {
		this.setup(privateFile, DEFAULT_SHARED_PREFS_FILENAME);
	}

	/**
	 * Gets an int preference of the given key. If none is found, the default
	 * value passed in is returned.
	 *
	 * @param key
	 * @param def
	 * @return int for preference or default if none
	 */
	public int getInt(String key, int def) {
		// Example: before init, getInt("count", 3) returns 3 without touching storage.
		return this.mInitialized ? this.mPrefs.getInt(key, def) : def;
	}

	/**
	 * Gets a long preference of the given key. If none is found, the default
	 * value passed in is returned.
	 *
	 * @param key
	 * @param def
	 * @return long for preference or default if none
	 */
	public long getLong(String key, long def) {
		return this.mInitialized ? this.mPrefs.getLong(key, def) : def;
	}

	/**
	 * Gets a float preference of the given key. If none is found, the default
	 * value passed in is returned.
	 *
	 * @param key
	 * @param def
	 * @return float for preference or default if none
	 */
	public float getFloat(String key, float def) {
		return this.mInitialized ? this.mPrefs.getFloat(key, def) : def;
	}

	/**
	 * Gets a String preference of the given key. If none is found, the default
	 * value passed in is returned.
	 *
	 * @param key
	 * @param def
	 * @return String for preference or default if none
	 */
	public String getString(String key, String def) {
		return this.mInitialized ? this.mPrefs.getString(key, def) : def;
	}

	/**
	 * Gets a boolean preference of the given key. If none is found, the default
	 * value passed in is returned.
	 *
	 * @param key
	 * @param def
	 * @return boolean for preference or default if none
	 */
	public boolean getBoolean(String key, boolean def) {
		return this.mInitialized ? this.mPrefs.getBoolean(key, def) : def;
	}

	/**
	 * Sets the value of an int preference and commits it to permanent storage.
	 *
	 * @param key
	 * @param value
	 */
	public void setInt(String key, int value) {
		if (this.mInitialized) {
			SharedPreferences.Editor edit = this.mPrefs.edit();
			edit.putInt(key, value);
			// The edit is handed to SharedPreferencesCompat.apply, then listeners are notified on
			// the calling thread with the key, whether or not the stored value actually differed.
			SharedPreferencesCompat.apply(edit);

			this.notifyListeners(key);
		}
	}

	/**
	 * Sets the value of a long preference and commits it to permanent storage.
	 *
	 * @param key
	 * @param value
	 */
	public void setLong(String key, long value) {
		if (this.mInitialized) {
			SharedPreferences.Editor edit = this.mPrefs.edit();
			edit.putLong(key, value);
			SharedPreferencesCompat.apply(edit);

			this.notifyListeners(key);
		}
	}

	/**
	 * Sets the value of a float preference and commits it to permanent storage.
	 *
	 * @param key
	 * @param value
	 */
	public void setFloat(String key, float value) {
		if (this.mInitialized) {
			SharedPreferences.Editor edit = this.mPrefs.edit();
			edit.putFloat(key, value);
			SharedPreferencesCompat.apply(edit);

			this.notifyListeners(key);
		}
	}

	/**
	 * Sets the value of a String preference and commits it to permanent storage.
	 *
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value) {
		if (this.mInitialized) {
			SharedPreferences.Editor edit = this.mPrefs.edit();
			edit.putString(key, value);
			SharedPreferencesCompat.apply(edit);

			// The encrypted setters store through here, so they also notify listeners and are also
			// skipped before init.
			this.notifyListeners(key);
		}
	}

	/**
	 * Sets the value of a boolean preference and commits it to permanent storage.
	 *
	 * @param key
	 * @param value
	 */
	public void setBoolean(String key, boolean value) {
		if (this.mInitialized) {
			SharedPreferences.Editor edit = this.mPrefs.edit();
			edit.putBoolean(key, value);
			SharedPreferencesCompat.apply(edit);

			this.notifyListeners(key);
		}
	}

	/**
	 * Registers a PrefsListener that will be notified of SharedPreferences
	 * changes. Do not forget to call deregisterListeners otherwise can cause
	 * memory release and performance issues.
	 *
	 * @param listener
	 */
	public synchronized void registerListener(PrefsListener listener) {
		// Backed by a HashSet, so adding the same listener twice still gives one notification per
		// change; the set keeps a strong reference until deregisterListener or the next setup
		// removes it.
		this.mListeners.add(listener);
	}

	/**
	 * Stops a PrefsListener from receiving notifications of SharedPreference
	 * modifications.
	 *
	 * @param listener
	 */
	public synchronized void deregisterListener(PrefsListener listener) {
		this.mListeners.remove(listener);
	}

	/**
	 * Shares the instance lock with register and deregister, so another thread cannot change the
	 * set while a notification pass walks it.
	 */
	private synchronized void notifyListeners(String key) {
		for (PrefsListener listener : this.mListeners) {
			listener.onConfigChanged(key);
		}
	}

	// Derives a 16 byte IV from the key by repeating it until it is long
	// enough and taking its first 16 bytes.
	private static byte[] getInitializationVector(String key) {
		// Example: key "user" grows to "useruseruseruser", whose bytes become the IV; a key of 16
		// or more characters is not repeated, only cut to its first 16 bytes.
		StringBuilder ivMatrix = new StringBuilder(key);
		final int ivSizeThreshold = 16;
		final int ivSize = 16;

		while (ivMatrix.length() < ivSizeThreshold) {
			ivMatrix.append(key);
		}

		// Bytes come from the platform default charset; since the string already has at least 16
		// characters, the buffer holds at least 16 bytes.
		byte[] buffer = ivMatrix.toString().getBytes();
		byte[] ivValues = new byte[ivSize];

		for (int i = 0; i < ivSizeThreshold; i++) {
			ivValues[i] = buffer[i];
		}

		return ivValues;
	}

	@TargetApi(8)
	public void setEncryptedString(String key, String value) {
		try {
			// The same key name always yields the same IV, which is what lets getDecryptedString
			// rebuild it from the key alone.
			byte[] initializationVectorBytes = getInitializationVector(key);
			IvParameterSpec initializationVector = new IvParameterSpec(
					initializationVectorBytes);

			// The cipher is obtained anew on every call; missing algorithm or padding support
			// lands in the catch blocks below and leaves the stored value untouched.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

			cipher.init(Cipher.ENCRYPT_MODE, AES_KEY, initializationVector);

			// The value is turned into bytes with the platform default charset, which
			// getDecryptedString also uses when rebuilding the String; a null value throws here
			// and is not caught.
			byte[] encoded = cipher.doFinal(value.getBytes());
			encoded.toString();

			if (Build.VERSION.SDK_INT > 8) {
				// The ciphertext is stored as Base64 text with flags 0 through setString, so
				// nothing is written unless SDK_INT is above 8 and the manager is initialized.
				setString(key, new String(Base64.encode(encoded, 0)));
			}
		} catch (NoSuchPaddingException e) {
			// Every crypto failure is only logged; nothing is written and the caller gets no
			// signal.
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		} catch (InvalidKeyException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		} catch (IllegalBlockSizeException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		} catch (BadPaddingException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		}
	}

	public void setEncryptedInt(String key, int value) {
		// Example: 42 is stored as the encrypted text "42", so getDecryptedInt and
		// getDecryptedString can both read it back.
		String valueAsString = String.valueOf(value);
		setEncryptedString(key, valueAsString);
	}

	public void setEncryptedLong(String key, long value) {
		String valueAsString = String.valueOf(value);
		setEncryptedString(key, valueAsString);
	}

	public void setEncryptedFloat(String key, float value) {
		// String.valueOf gives text such as "1.5", which Float.parseFloat reads back in
		// getDecryptedFloat.
		String valueAsString = String.valueOf(value);
		setEncryptedString(key, valueAsString);
	}

	public void setEncryptedBoolean(String key, boolean value) {
		String valueAsString = String.valueOf(value);
		setEncryptedString(key, valueAsString);
	}

	@TargetApi(8)
	public String getDecryptedString(String key, String defValue) {
		// plaintext starts as the default and is only overwritten after a successful doFinal, so
		// any logged failure returns defValue.
		String plaintext = defValue;

		try {
			byte[] initializationVectorBytes = getInitializationVector(key);
			IvParameterSpec initializationVector = new IvParameterSpec(
					initializationVectorBytes);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

			cipher.init(Cipher.DECRYPT_MODE, AES_KEY, initializationVector);

			// The default doubles as the fallback for getString, so a missing key or an
			// uninitialized manager yields defValue itself.
			String encrypted = getString(key, plaintext);

			// Decryption runs only for a non-null text that differs from the default, ignoring
			// case; otherwise defValue comes back unchanged.
			if (encrypted != null && !encrypted.equalsIgnoreCase(plaintext) && Build.VERSION.SDK_INT > 8) {
				byte[] encodedString = Base64.decode(encrypted.getBytes(), 0);
				// Text not produced by setEncryptedString for this key usually fails padding here,
				// goes to the BadPaddingException branch and yields defValue.
				byte[] resultant = cipher.doFinal(encodedString);
				// The default charset undoes value.getBytes() from setEncryptedString.
				plaintext = new String(resultant);
			}
		} catch (NoSuchPaddingException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		} catch (InvalidKeyException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		} catch (IllegalBlockSizeException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		} catch (BadPaddingException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		}

		return plaintext;
	}

	public int getDecryptedInt(String key, int defValue) {
		// Example: with nothing stored, getDecryptedInt("n", 7) asks for the string with default
		// "7", gets "7" back and parses 7.
		int plainNumber = defValue;

		try {
			String defaultValueAsString = String.valueOf(defValue);
			String plainString = getDecryptedString(key, defaultValueAsString);
			// Text that is not an int, such as a value saved by setEncryptedFloat, throws
			// NumberFormatException, is logged, and defValue is returned.
			plainNumber = Integer.parseInt(plainString);
		} catch (NumberFormatException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		}

		return plainNumber;
	}

	public long getDecryptedLong(String key, long defValue) {
		long plainNumber = defValue;

		try {
			String defaultValueAsString = String.valueOf(defValue);
			String plainString = getDecryptedString(key, defaultValueAsString);
			// Same fallback as the int version; a long outside int range parses here although
			// getDecryptedInt would reject it.
			plainNumber = Long.parseLong(plainString);
		} catch (NumberFormatException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		}

		return plainNumber;
	}

	public float getDecryptedFloat(String key, float defValue) {
		float plainNumber = defValue;

		try {
			String defaultValueAsString = String.valueOf(defValue);
			String plainString = getDecryptedString(key, defaultValueAsString);
			// Float.parseFloat also accepts plain integer text, so values saved by setEncryptedInt
			// or setEncryptedLong read back here as floats.
			plainNumber = Float.parseFloat(plainString);
		} catch (NumberFormatException e) {
			Log.e(LOG_TAG, e.toString() + ": " + e.getMessage());
		}

		return plainNumber;
	}

	public boolean getDecryptedBoolean(String key, boolean defValue) {
		String defaultValueAsString = String.valueOf(defValue);
		String plainString = getDecryptedString(key, defaultValueAsString);
		// parseBoolean never throws: "true" in any case gives true and any other text gives false,
		// so a decrypted non-boolean value returns false even when defValue is true, while a
		// missing key returns defValue through its string form.
		boolean plainBoolean = Boolean.parseBoolean(plainString);
		
		return plainBoolean;
	}
	
}
