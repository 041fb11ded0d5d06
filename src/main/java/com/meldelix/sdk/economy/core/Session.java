/*
 * Describes a signed-in user (network id, two ids, an auth token and its expiry) and derives from
 * them the ApiToken sent with each API request. The token is rebuilt whenever the auth token
 * changes, in the constructor and in updateAuthToken. The validity and verification flags are
 * transient: BaseApiCall clears validity on auth errors, and deserialization resets them to valid
 * and unverified. Serialization uses a versioned custom format and restores the final fields
 * through ReflectionUtils.
 */
package com.meldelix.sdk.economy.core;

import com.meldelix.sdk.economy.util.EconomyConfiguration;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Serializable {

	private static final String LOG_TAG = "UserSession";
	private static final long serialVersionUID = -3820942243416295540L;
	private static final int SERIALIZE_VERSION_1 = 1;

	public static final int SOCIAL_NETWORK_ID_FACEBOOK = 1;
	public static final int SOCIAL_NETWORK_ID_TWITTER = 17;
	protected static final int SOCIAL_NETWORK_ID_MELDELIX = 18;
	public static final int SOCIAL_NETWORK_ID_GWF = 22;
	public static final int SOCIAL_NETWORK_ID_OMGPOP = 31;
	public static final int SOCIAL_NETWORK_ID_WFN = 104;
	public static final int SOCIAL_NETWORK_ID_CN360 = 106;
	public static final int SOCIAL_NETWORK_ID_KAKAO = 105;
	public static final int SOCIAL_NETWORK_ID_ANONYMOUS = 24;

	/**
	 * Final for the session's life; only readObject rewrites them, through reflection.
	 */
	private final int mSnid;
	private final String mZid;
	private final String mUserId;
	private String mAuthToken;
	private long mExpires;
	private ApiToken mApiToken;

	private transient boolean mIsVerified = false;
	private transient boolean mIsValid = true;

	public Session(int snid, String meldelixId, String userId, String authToken,
			long expires) {
		mSnid = snid;
		mZid = meldelixId;
		mUserId = userId;
		mAuthToken = authToken;
		mExpires = expires;

		mApiToken = generateApiToken(mSnid, mZid, userId, mAuthToken, mExpires);
	}

	public void setIsVerified(boolean isVerified) {
		mIsVerified = isVerified;
	}

	public boolean isVerified() {
		return mIsVerified;
	}

	public void setIsValid(boolean isValid) {
		mIsValid = isValid;
	}

	public boolean isValid() {
		return mIsValid;
	}

	public int getSnid() {
		return mSnid;
	}

	public String getZid() {
		return mZid;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getAuthToken() {
		return mAuthToken;
	}

	public long getExpires() {
		return mExpires;
	}

	public boolean isAnonymous() {
		return mSnid == SOCIAL_NETWORK_ID_ANONYMOUS;
	}

	public boolean isWithFriendsNetwork() {
		return mSnid == SOCIAL_NETWORK_ID_WFN;
	}

	public ApiToken getApiToken() {
		return mApiToken;
	}

	@Override
	public boolean equals(Object object) {
		// Two sessions are equal when both ids, the auth token, the network id and the expiry all
		// match; the derived ApiToken and the transient flags are not compared.
		boolean result = object == this;

		if (!result) {
			if (object == null) {
				result = false;
			} else if (!(object instanceof Session)) {
				result = false;
			} else {
				Session userSession = (Session) object;

				result = (mZid == null ? userSession.mZid == null
						: mZid.equals(userSession.mZid));
				result = result
						&& (mUserId == null ? userSession.mUserId == null
								: mUserId.equals(userSession.mUserId));
				result = result
						&& (mAuthToken == null ? userSession.mAuthToken == null
								: mAuthToken.equals(userSession.mAuthToken));

				result = result && mSnid == userSession.mSnid;
				result = result && mExpires == userSession.mExpires;
			}
		}

		return result;
	}

	/**
	 * A null token is rejected here, whereas the constructor accepts one and then holds a null
	 * ApiToken.
	 */
	protected void updateAuthToken(String authToken, long expires) {
		if (authToken == null) {
			throw new NullPointerException("token == null");
		}

		mAuthToken = authToken;
		mExpires = expires;
		mApiToken = generateApiToken(mSnid, mZid, mUserId, mAuthToken, mExpires);
	}

	/**
	 * Returns null when there is no auth token. For SOCIAL_NETWORK_ID_ANONYMOUS and
	 * SOCIAL_NETWORK_ID_WFN the auth token is used as a plain string; any other network gets a
	 * JSON token with appId from the shared configuration, snId, a prefixed userId, and a session
	 * object holding user_id and access_token.
	 */
	protected static ApiToken generateApiToken(int snid, String meldelixId,
			String userId, String authToken, long expires) {
		ApiToken apiToken = null;
		if (authToken != null) {
			switch (snid) {
			case SOCIAL_NETWORK_ID_ANONYMOUS:
			case SOCIAL_NETWORK_ID_WFN:
				apiToken = new ApiToken(authToken);
				break;
			default:
				JSONObject jsonApiToken = new JSONObject();
				try {
					JSONObject mSession = new JSONObject();
					mSession.put("user_id", userId);
					mSession.put("access_token", authToken);

					jsonApiToken.put("appId",
							EconomyConfiguration.sharedConfiguration()
									.getGameId());
					jsonApiToken.put("snId", snid);
					// The user id is prefixed with the network id, so snid 17 and user "abc" give
					// "17:abc".
					jsonApiToken.put("userId", snid + ":" + userId);
					jsonApiToken.put("session", mSession);
					apiToken = new ApiToken(jsonApiToken);
				} catch (JSONException jsonException) {
					EconomyLog
							.w(LOG_TAG,
									"Could not assemble a Meldelix API session token, an empty session token has been returned");
					// On failure the token wraps whatever fields had already been put, possibly
					// none.
					apiToken = new ApiToken(jsonApiToken);
				}
			}
		}
		return apiToken;
	}

	/**
	 * Order matters: readObject reads the ids, auth token, expiry, network id and then the
	 * ApiToken in exactly this sequence.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			out.writeInt(SERIALIZE_VERSION_1);

			out.writeObject(mZid);
			out.writeObject(mUserId);
			out.writeObject(mAuthToken);
			out.writeLong(mExpires);
			out.writeInt(mSnid);
			out.writeObject(mApiToken);

		} catch (RuntimeException re) {
			throw new IOException("Unable to write ApiToken " + re.toString());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException {
		try {
			int version = in.readInt();
			// Only version 1 streams are accepted; anything else fails with an IOException.
			if (version != SERIALIZE_VERSION_1) {
				throw new IOException("Unexpected object version " + version);
			}

			try {
				ReflectionUtils.setObjectField(this, "mZid",
						(String) in.readObject());
				ReflectionUtils.setObjectField(this, "mUserId",
						(String) in.readObject());
				mAuthToken = (String) in.readObject();
				mExpires = in.readLong();
				ReflectionUtils.setIntField(this, "mSnid", in.readInt());

				// The stored ApiToken is read back rather than regenerated, so it keeps the appId
				// it was built with.
				mApiToken = (ApiToken) in.readObject();
				// The transient flags come back as valid and not yet verified, whatever they were
				// when the session was written.
				mIsValid = true;
				mIsVerified = false;
			} catch (IllegalAccessException iae) {
				throw new IOException("Unable to read ApiToken " + iae);
			} catch (NoSuchFieldException nsfe) {
				throw new IOException("Unable to read ApiToken " + nsfe);
			} catch (ClassNotFoundException cnfe) {
				throw new IOException("Unable to read ApiToken " + cnfe);
			}
		} catch (RuntimeException re) {
			throw new IOException("Unable to read ApiToken " + re.toString());
		}
	}

}
