/*
 * Holds the API session token in one of two forms, a JSON object or a plain string, and getToken
 * returns whichever was supplied so it can go into a request payload as is. Each constructor sets
 * exactly one form, and readObject restores the same invariant by rejecting a stream in which both
 * are null. The JSON form is serialized as text, and the final fields are reassigned through
 * ReflectionUtils while reading.
 */
package com.meldelix.sdk.economy.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiToken implements Serializable {

	private static final long serialVersionUID = -6188924924796691788L;
	private static final int SERIALIZE_VERSION_1 = 1;

	private final JSONObject mJsonToken;
	private final String mStringToken;
	/**
	 * Transient, and set to null by both constructors and by readObject.
	 */
	private transient String mDapiToken;

	public ApiToken(JSONObject token) {
		if (token == null) {
			throw new NullPointerException("token == null");
		}

		mJsonToken = token;
		mStringToken = null;
		mDapiToken = null;
	}

	public ApiToken(String token) {
		if (token == null) {
			throw new NullPointerException("token == null");
		}

		mJsonToken = null;
		mStringToken = token;
		mDapiToken = null;
	}

	@Override
	public String toString() {
		// For the JSON form this is the object's compact JSON text.
		return getToken().toString();
	}

	protected String getDapiToken() {
		return mDapiToken;
	}

	protected void setDapiToken(String token) {
		// Intentionally does nothing; the DAPI token is never stored
	}

	protected Object getToken() {
		// JSON takes precedence, though the constructors never set both.
		return mJsonToken != null ? mJsonToken : mStringToken;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			out.writeInt(SERIALIZE_VERSION_1);

			out.writeObject(mStringToken);
			// Writes the string form first and then the JSON form as text; readObject reads them
			// back in that order.
			out.writeObject(mJsonToken == null ? null : mJsonToken.toString());
		} catch (RuntimeException re) {
			throw new IOException("Unable to write ApiToken " + re.toString());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException {
		try {
			int version = in.readInt();
			if (version != SERIALIZE_VERSION_1) {
				throw new IOException("Unexpected object version " + version);
			}

			try {
				// The token fields are final, so readObject cannot assign them directly and goes
				// through reflection instead.
				ReflectionUtils.setObjectField(this, "mStringToken",
						(String) in.readObject());

				// the json token is stored as a string since
				// org.json.JSONObject is not serializable
				String jsonTokenString = (String) in.readObject();
				Object jsonToken = jsonTokenString == null ? null
						: new JSONObject(jsonTokenString);
				ReflectionUtils.setObjectField(this, "mJsonToken", jsonToken);

				mDapiToken = null;

				if (mStringToken == null && mJsonToken == null) {
					throw new IllegalStateException(
							"Inavlid ApiToken, mStringToken and mJsonToken cannot both be null");
				}

			} catch (IllegalAccessException iae) {
				throw new IOException("Unable to read ApiToken " + iae);
			} catch (NoSuchFieldException nsfe) {
				throw new IOException("Unable to read ApiToken " + nsfe);
			} catch (ClassNotFoundException cnfe) {
				throw new IOException("Unable to read ApiToken " + cnfe);
			} catch (JSONException jsone) {
				throw new IOException("Unable to read ApiToken " + jsone);
			}
		} catch (RuntimeException re) {
			throw new IOException("Unable to read ApiToken " + re.toString());
		}
	}

}
