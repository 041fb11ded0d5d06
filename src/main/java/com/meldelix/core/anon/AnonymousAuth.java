/*
 * Obtains an anonymous identity for this device and app. A random password is kept in private
 * shared preferences and registered once with the server, which returns a user id and zid; these
 * are then exchanged for a token. connect picks the path, registerDevice when no user id is stored
 * and issueToken otherwise, and each step reports to the caller's listener. A successful token
 * issue also creates or updates the anonymous session in UserSessionManager.
 */
package com.meldelix.core.anon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.localstorage.preferences.SharedPreferencesCompat;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.AnonUserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AnonymousAuth {

    /**
     * Package-visible so the JNI listener logs under the same tag.
     */
    static final String TAG = AnonymousAuth.class.getSimpleName();

    /**
     * Private preferences file that holds the stored credentials between runs.
     */
    private static final String PERFERENCES_FILE_NAME = "anon_prefs";

    /**
     * Method names passed to DAPIRequest for the three server calls this class makes.
     */
    private static final String REGISTER_DEVICE = "auth.registerDevice";
    private static final String ISSUE_TOKEN = "auth.issueToken";
    private static final String GET_TOKEN_INFO = "auth.getTokenInfo";

    /**
     * Keys used in both the JSON payloads and the preferences file; APP_ID_KEY appears only in the
     * issueToken request.
     */
    private static final String USERID_KEY = "userId";
    private static final String PASSWORD_KEY = "password";
    private static final String ZID_KEY = "zid";
    private static final String TOKEN_KEY = "token";
    private static final String EXPIRES_KEY = "expires";
    private static final String APP_ID_KEY = "appId";

    /**
     * Holds the application context, so this object does not keep the passed-in component alive.
     */
    final Context mContext;
    private final String mUrl;
    final String mAppId;

    /**
     * Current credentials. Each is null until restored from preferences or filled from a server
     * response, except mPassword, which the constructor always fills.
     */
    String mUserId;
    String mPassword;
    String mZid;
    String mToken;
    String mExpires;


    public AnonymousAuth(Context context, String appId) {
        this(context, "https://api.anon-auth.example/", appId);
    }

    public AnonymousAuth(Context context, String url, String appId) {
        // Each check throws before any state is set, so a failed construction neither initialises
        // ConnectionManager nor reads preferences.
        if (null == context) {
            throw new IllegalArgumentException("Need a context to get anonymous zid");
        }

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("The url cannot be empty");
        }

        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("The appId cannot be empty");
        }

        mContext = context.getApplicationContext();
        mUrl = url;
        mAppId = appId;
        // Must run before any request, because every call here sends through
        // ConnectionManager.INSTANCE.
        ConnectionManager.INSTANCE.init(mContext);

        // Reloads stored credentials first, so an already registered device reuses its user id and
        // password instead of creating a new identity.
        restore();

        // A new password lives only in memory until save runs after a successful registration, so
        // if registration never succeeds, a later instance generates a different one.
        if (TextUtils.isEmpty(mPassword)) {
            // generate a new UUID
            mPassword = UUID.randomUUID().toString();
            // Normalises the UUID to 32 lowercase hex digits, e.g.
            // 1b4e28ba-2fa1-11d2-883f-0016d3cca427 becomes 1b4e28ba2fa111d2883f0016d3cca427.
            mPassword = mPassword.toLowerCase(Locale.getDefault());
            mPassword = mPassword.replace("-", "");
        }
    }

    public void connect(AnonymousAuth$AnonymousAuthListener listener) {
        // An empty user id means this device has never registered, so it must register before a
        // token can be issued.
        if (TextUtils.isEmpty(mUserId)) {
            registerDevice(listener);
        } else {
            issueToken(listener);
        }
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getZid() {
        return mZid;
    }

    public String getToken() {
        return mToken;
    }

    public String getExpires() {
        return mExpires;
    }

    /**
     * Sends only the password. On success it stores the returned zid and user id, saves all
     * fields, and goes straight on to issueToken with the same listener.
     */
    void registerDevice(final AnonymousAuth$AnonymousAuthListener listener) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put(PASSWORD_KEY, mPassword);
        } catch (JSONException e) {
            com.meldelix.core.util.Log.e(TAG, e.getMessage(), e);
            // Failures before the request is sent are reported with error code 0.
            listener.onError(0, "JSONException occurred when creating the dapi request");
            return;
        }

        try {
            DAPIRequest request = new DAPIRequest(mUrl, REGISTER_DEVICE, requestObject.toString(), mAppId,
               new ResponseListener<DAPIResponse>() {
                   @Override
                   public void onSuccess(int responseCode, Header[] headers, DAPIResponse response) {
                       // A successful transport can still carry an unsuccessful DAPI response;
                       // both cases go to onError with code 0.
                       if (null == response || !response.isSuccess()) {
                           Log.e(TAG, "dapi response was null or not successful");
                           listener.onError(0, "dapi response was null or not successful");
                           return;
                       }

                       Log.v(TAG, "registerDevice success at " + new Date() + ": "
                            + "responseCode=" + responseCode + "\", "
                            + "data=\"" + response.toString() + "\"");
                       try {
                           // Both keys are required; if either is missing, the error is reported
                           // and neither save nor issueToken runs.
                           JSONObject payload = response.getDataJSONObject();
                           mZid = payload.getString(ZID_KEY);
                           mUserId = payload.getString(USERID_KEY);
                       } catch (JSONException e) {
                           Log.e(TAG, e.getMessage(), e);
                           listener.onError(0, "Json exception occured while parsing the dapi response");
                           return;
                       }

                    // Saving before issueToken keeps the user id and password even if token
                    // issuance fails, so the next connect takes the issueToken path.
                    save();
                    issueToken(listener);
                   }

                   @Override
                   public void onError(int errorCode, String errorMessage, DAPIResponse response) {
                       Log.v(TAG, "registerDevice error at " + new Date() + ": "
                              + "errorCode=" + errorCode + ", "
                              + "errorMessage: \"" + errorMessage + "\", "
                              + "data=\"" + response + "\"");
                       // The raw response is appended to the message after a newline.
                       listener.onError(errorCode, errorMessage + "\n" + response);
                   }
               });

            ConnectionManager.INSTANCE.executeRequest(request, null);
        } catch (Exception e) {
            // Any exception while building or sending the request reaches the listener with code
            // 0.
            com.meldelix.core.util.Log.e(TAG, e.getMessage(), e);
            listener.onError(0, "Exception occured while making the dapi request");
        }
    }

    /**
     * Exchanges the user id, password and app id for a token. It relies on mUserId having been set
     * by restore or registerDevice.
     */
    void issueToken(final AnonymousAuth$AnonymousAuthListener listener) {
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put(USERID_KEY, mUserId);
            requestObject.put(PASSWORD_KEY, mPassword);
            requestObject.put(APP_ID_KEY, mAppId);
        } catch (JSONException e) {
            com.meldelix.core.util.Log.e(TAG, e.getMessage(), e);
            listener.onError(0, "JSONException occurred when creating the dapi request");
            return;
        }

        try {
            // Unlike registration, this request is tagged with the anonymous SNID.
            DAPIRequest request = new DAPIRequest(mUrl, ISSUE_TOKEN, requestObject.toString(), mAppId, SocialUtil.SNID.Anonymous, null,
               new ResponseListener<DAPIResponse>() {
                   @Override
                   public void onSuccess(int responseCode, Header[] headers, DAPIResponse response) {
                       if (null == response || !response.isSuccess()) {
                           Log.e(TAG, "dapi response was null or not successful");
                           listener.onError(0, "dapi response was null or not successful");
                           return;
                       }
                       // the response data holds the issued token, so it is not logged
                       Log.v(TAG, "issueToken success at " + new Date() + ": "
                            + "responseCode=" + responseCode);

                       try {
                           JSONObject payload = response.getDataJSONObject();

                           String token = payload.getString(TOKEN_KEY);
                           String expires = payload.getString(EXPIRES_KEY);

                           String zid = payload.getString(ZID_KEY);
                           // The returned zid must equal the one stored at registration. On a
                           // mismatch nothing is updated, and if mZid is null every reply fails
                           // this check.
                           if (!zid.equals(mZid)) {
                               Log.v(TAG, "issueToken zid mismatch error: expected " + mZid + ", got " + zid);
                               listener.onError(0, "issueToken zid mismatch error: expected " + mZid + ", got " + zid);
                               return;
                           }

                           // Kept in memory only; they reach the preferences file only when a
                           // later save runs.
                           mToken = token;
                           mExpires = expires;

                           UserSessionManager sessionManager = UserSessionManager.getInstance(mContext);
                           // An existing anonymous session just gets the new token and expiry;
                           // otherwise a session is built from all credentials. The cast expects
                           // the session stored under SNID.Anonymous to be an AnonUserSession.
                           if (sessionManager.hasSession(SocialUtil.SNID.Anonymous)) {
                               AnonUserSession session = (AnonUserSession) sessionManager.getSession(SocialUtil.SNID.Anonymous);
                               session.update(mToken, mExpires);
                           } else {
                               AnonUserSession session = new AnonUserSession(mZid, mAppId, mUserId, mPassword, mToken, mExpires);
                               sessionManager.addSession(SocialUtil.SNID.Anonymous, session);
                              }

                           // Reports the zid from the response, which equals mZid after the check
                           // above.
                           listener.onSuccess(zid);
                       } catch (JSONException e) {
                           Log.e(TAG, e.getMessage(), e);
                           listener.onError(0, "Json exception occured while parsing the dapi response");
                       }
                   }

                   @Override
                   public void onError(int errorCode, String errorMessage, DAPIResponse response) {
                       Log.v(TAG, "issueToken error at " + new Date() + ": "
                              + "errorCode=" + errorCode + ", "
                              + "errorMessage: \"" + errorMessage + "\", "
                              + "data=\"" + response + "\"");
                       // Unlike registerDevice, this does not append the raw response to the
                       // message.
                       listener.onError(errorCode, errorMessage);
                   }
               }
            );

            ConnectionManager.INSTANCE.executeRequest(request, null);
        } catch (Exception e) {
            com.meldelix.core.util.Log.e(TAG, e.getMessage(), e);
            listener.onError(0, "Exception occurred when creating the dapi request");
        }
    }

    /**
     * Asks the server about the current token, sending it in the payload and also as a separate
     * request argument together with the zid.
     */
    public void getTokenInfo(final AnonymousAuth$AnonymousAuthListener listener) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(TOKEN_KEY, mToken);
        } catch (JSONException e) {
            com.meldelix.core.util.Log.e(TAG, e.getMessage(), e);
            listener.onError(0, "JSONException occurred when creating the dapi request");
        }

        try {
            DAPIRequest request = new DAPIRequest(mUrl, GET_TOKEN_INFO, payload.toString(), mAppId,
               SocialUtil.SNID.Anonymous, JSONObject.quote(mToken), mZid,
               new ResponseListener<DAPIResponse>() {
                   @Override
                   public void onSuccess(int responseCode, Header[] headers, DAPIResponse response) {
                       if (null == response || !response.isSuccess()) {
                           Log.e(TAG, "dapi response was null or not successful");
                           listener.onError(0, "dapi response was null or not successful");
                           return;
                       }

                       Log.v(TAG, "getTokenInfo success at " + new Date() + ": "
                            + "responseCode=" + responseCode + "\", "
                            + "data=\"" + response.toString() + "\"");
                   }

                   @Override
                   public void onError(int errorCode, String errorMessage, DAPIResponse response) {
                       Log.v(TAG, "getTokenInfo error at " + new Date() + ": "
                              + "errorCode=" + errorCode + ", "
                              + "errorMessage: \"" + errorMessage + "\", "
                              + "data=\"" + response + "\"");
                       listener.onError(errorCode, errorMessage);
                   }
               });

            ConnectionManager.INSTANCE.executeRequest(request, null);
        } catch (Exception e) {
            com.meldelix.core.util.Log.e(TAG, e.getMessage(), e);
            listener.onError(0, "Exception occurred when creating the dapi request");
        }
    }

    void restore() {
        // Keys that are absent load as null; a null password is then replaced by the constructor.
        SharedPreferences preferences = mContext.getSharedPreferences(PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        mUserId = preferences.getString(USERID_KEY, null);
        mPassword = preferences.getString(PASSWORD_KEY, null);
        mZid = preferences.getString(ZID_KEY, null);
        mToken = preferences.getString(TOKEN_KEY, null);
        mExpires = preferences.getString(EXPIRES_KEY, null);
    }

    void save() {
        // Writes all five credential fields through one editor so they are stored together.
        SharedPreferences preferences = mContext.getSharedPreferences(PERFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USERID_KEY, mUserId);
        editor.putString(PASSWORD_KEY, mPassword);
        editor.putString(ZID_KEY, mZid);
        editor.putString(TOKEN_KEY, mToken);
        editor.putString(EXPIRES_KEY, mExpires);

        SharedPreferencesCompat.apply(editor);
    }

}
