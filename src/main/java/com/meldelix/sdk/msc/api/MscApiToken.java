/*
 * Holds an authorization token supplied either as JSON or as a string; each constructor sets
 * exactly one of the two forms. getToken prefers the transient DAPI token, then the JSON, then the
 * string. Serialization writes a version number, the string token and the JSON as text. Reading
 * restores the final fields through MscReflectionUtils and clears the DAPI token.
 */
package com.meldelix.sdk.msc.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a user's authorization token.  For internal purposes only.
 *
 */
public class MscApiToken implements Serializable {
	private static final long serialVersionUID = -6188924924796691788L;
	/**
	 * Transient and not written by writeObject; readObject sets it to null.
	 */
	private transient String   mDapiToken;
	private final String       mStringToken;
	private final JSONObject   mJsonToken;

	private static final int   SERIALIZE_VERSION_1 = 1;

	/**
	 * A null argument throws NullPointerException, which keeps at least one of the JSON and string
	 * forms non-null.
	 */
	public MscApiToken(JSONObject token) {
		if (token == null) {
			throw new NullPointerException("token == null");
		}
		mJsonToken   = token;
		mStringToken = null;
		mDapiToken   = null;
	}

	public MscApiToken(String token) {
		if (token == null) {
			throw new NullPointerException("token == null");
		}
		mJsonToken   = null;
		mStringToken = token;
		mDapiToken   = null;
	}

	@Override
	public String toString() {
		// Uses the JSON's text when the token came as JSON; otherwise uses the string itself.
		return getToken().toString();
	}

	protected String getDapiToken() {
		return mDapiToken;
	}

	protected void setDapiToken(String token) {
	}

	/**
	 * With no DAPI token, a token built from the string "abc" returns "abc", and one built from
	 * JSON returns the JSONObject.
	 */
	protected Object getToken() {
		return ((mDapiToken != null) ? mDapiToken :
		  ((mJsonToken != null) ? mJsonToken : mStringToken));
	}

	private void writeObject(ObjectOutputStream out)
	  throws IOException {
		try {
			// Write out version number
			out.writeInt(SERIALIZE_VERSION_1);

			// A null is written for whichever form is absent, so the reader always finds two
			// objects after the version number.
			out.writeObject(mStringToken);

			out.writeObject(
			  (mJsonToken != null ? mJsonToken.toString() : null));
		} catch (RuntimeException e) {
			throw new IOException("Unable to write ApiToken " + e.toString());
		}
	}

	private void readObject(ObjectInputStream in)
	  throws IOException {
		try {
			// Read in version number
			int version = in.readInt();
			if (version != SERIALIZE_VERSION_1)
				throw new IOException("Unexpected object version " + version);

			try {
				// Final fields are restored through reflection
				MscReflectionUtils.setObjectField(this, "mStringToken",
				  (String) in.readObject());

				String jsonString = (String) in.readObject();
				
				// A null JSON text is restored as null, not as an empty object.
				MscReflectionUtils.setObjectField(this,"mJsonToken",
				  (jsonString != null ? new JSONObject(jsonString) : null));

				mDapiToken = null;

				// Bad token, should not be possible on deserialization
				if (mStringToken == null && mJsonToken == null)
					throw new IllegalStateException("Inavlid ApiToken, " +
					  "mStringToken and mJsonToken cannot both be null");
			} catch (IllegalAccessException e) {
				throw new IOException("Unable to read ApiToken " + e);
			} catch (NoSuchFieldException e) {
				throw new IOException("Unable to read ApiToken " + e);
			} catch (ClassNotFoundException e) {
				throw new IOException("Unable to read ApiToken " + e);
			} catch (JSONException e) {
				throw new IOException("Unable to read ApiToken " + e);
			}
		} catch (RuntimeException e) {
			throw new IOException("Unable to read ApiToken " + e.toString());
		}
	}

}
