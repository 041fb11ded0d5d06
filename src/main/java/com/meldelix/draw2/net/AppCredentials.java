/*
 * Holds the app's single set of login credentials and session tokens, loaded once from the private
 * file appcreds.bin when the enum constant is created and written back by persist(). setCreds and
 * clear are the two state changes. setCreds installs a login, saves it, decides from oldUserId
 * whether a different user signed in, then resumes all clients. clear logs out but keeps the user
 * id and last session token as the "old" values. APIRequest reads getOldSessionToken() when
 * building queued requests, and APIClient receives that token through cacheZTokenToAll.
 */
package com.meldelix.draw2.net;

import android.content.Context;

import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.draw2.UserChangedEvent;
import com.meldelix.draw2.SessionRefreshedEvent;
import com.meldelix.draw2.app.SomethingApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Timer;

public enum AppCredentials implements Serializable {
    SHARED_INSTANCE;

    private static final long serialVersionUID = 100L;

    private static final String APP_CREDENTIALS_TAG = AppCredentials.class.getSimpleName();

    private static boolean isAnonAuthInitiated = false;

    private AppCredentials$AuthType authType;

    private String key;
    private String secret;

    private String path;
    private String username;

    /**
     * userId and oldUserId are compared in setCreds to tell a user switch from the same user
     * signing in again.
     */
    private String userId;
    private String oldUserId;

    private String sessionToken;
    /**
     * Previous session token, kept by clear() and captured by each APIRequest built with skipQueue
     * false.
     */
    private String oldSessionToken;

    private Timer anonymousAuthTimer;
    private int authTimerIntervalInMilliseconds;

    /**
     * Reads fields in exactly the order persist() writes them; an exception stops reading, so
     * fields read before the failure keep their values and the rest stay null.
     */
    AppCredentials() {
        try {
            ObjectInputStream in = new ObjectInputStream(SomethingApplication.getAppContext().openFileInput("appcreds.bin"));
            key = (String) in.readObject();
            secret = (String) in.readObject();
            path = (String) in.readObject();
            username = (String) in.readObject();
            userId = (String) in.readObject();
            oldUserId = (String) in.readObject();
            oldSessionToken = (String) in.readObject();
            sessionToken = (String) in.readObject();
            // The auth type is stored by ordinal, so reordering AppCredentials$AuthType constants
            // would restore a different type from an existing file.
            authType = AppCredentials$AuthType.values()[in.readInt()];
            
        } catch (StreamCorruptedException e) {
            // ignored
        } catch (FileNotFoundException e) {
            // no saved credentials yet
        } catch (IOException e) {

        } catch (ClassNotFoundException e) {

        }
        // A missing file or failed read leaves authType null; defaulting to AuthTypeNone keeps
        // isLoggedIn() false and getSNID() Anonymous.
        if (authType == null) {
            authType = AppCredentials$AuthType.AuthTypeNone;
        }
    }

    /**
     * Overwrites appcreds.bin with the current fields; only setCreds and clear call it, so the
     * setters alone change memory but not the file. Write failures are swallowed.
     */
    private synchronized void persist() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(SomethingApplication.getAppContext().openFileOutput(
                    "appcreds.bin", Context.MODE_PRIVATE));
            out.writeObject(key);
            out.writeObject(secret);
            out.writeObject(path);
            out.writeObject(username);
            out.writeObject(userId);
            out.writeObject(oldUserId);
            out.writeObject(oldSessionToken);
            out.writeObject(sessionToken);
            out.writeInt(authType.ordinal());
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
    }

    /**
     * Only the two ZAuth types map to a network; AuthTypeEmail, AuthTypeFacebook and AuthTypeNone
     * all give Anonymous.
     */
    public SocialUtil.SNID getSNID() {
        SocialUtil.SNID snid;

        if (authType == AppCredentials$AuthType.AuthTypeZAuthFacebook) {
            snid = SocialUtil.SNID.Facebook;
        } else if (authType == AppCredentials$AuthType.AuthTypeZAuthEmail) {
            snid = SocialUtil.SNID.MeldelixWFN;
        } else {
            snid = SocialUtil.SNID.Anonymous;
        }

        return snid;
    }

    public synchronized AppCredentials$AuthType getAuthType() {
        return authType;
    }

    public synchronized void setAuthType(AppCredentials$AuthType type) {
        authType = type;
    }

    public boolean isFacebookConnected() {
        return isLoggedIn() && isConnectedToSN(SocialUtil.SNID.Facebook);
    }

    /**
     * Needs a non-None auth type plus userId, secret and key; clear() nulls key and secret, so a
     * cleared state reads as logged out even though userId remains.
     */
    public boolean isLoggedIn() {
        return authType != AppCredentials$AuthType.AuthTypeNone
                && (userId != null) && (secret != null) && (key != null);
    }
    
    public boolean isConnectedToSN(SocialUtil.SNID snid) {
        UserSessionManager manager = UserSessionManager.getInstance(SomethingApplication.getAppContext());

        return manager.hasSession(snid);
    }

    public synchronized void setZAuthFacebook(String key, String secret, String userId) {
        setCreds(userId, key, secret, AppCredentials$AuthType.AuthTypeZAuthFacebook);
    }

    public synchronized void setZAuthEmail(String key, String secret, String userId) {
        setCreds(userId, key, secret, AppCredentials$AuthType.AuthTypeZAuthEmail);
    }

    /**
     * Ordered so the new credentials are saved before any listener hears about them.
     */
    public synchronized void setCreds(String userId, String key, String secret, AppCredentials$AuthType type) {
        AppCredentials.SHARED_INSTANCE.setOldSessionToken(null);

        setUserId(userId);

        setAuthType(type);

        setKey(key);

        setSecret(secret);
        
        persist();

        // A different user signed in: drop the session token
        if ((AppCredentials.SHARED_INSTANCE.getOldUserId() != null) && 
                (!userId.equals(AppCredentials.SHARED_INSTANCE.getOldUserId()))) {
            // This runs after persist(), so the file keeps the previous token until the next save.
            setSessionToken(null);

            SomethingApplication.getEventBus().post(new UserChangedEvent(null));
        } else {
            APIClient.unCacheZTokenToAll();
            SomethingApplication.getEventBus().post(new SessionRefreshedEvent(null));
        }

        // Updated after the comparison so the next setCreds compares against this login; it also
        // follows persist(), so the file holds the earlier value until the next save.
        setOldUserId(userId);

        APIClient.resumeAll();
    }

    public synchronized String getUserId() {
        return userId;
    }

    /**
     * Static shortcut that reads userId without taking the instance lock.
     */
    public static String mGetUserId() {
        return SHARED_INSTANCE.userId;
    }
    
    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized String getSessionToken() {
        return sessionToken;
    }

    public synchronized void setSessionToken(String token) {
        sessionToken = token;
    }

    public synchronized String getKey() {
        return key;
    }

    private synchronized void setKey(String key) {
        this.key = key;
    }

    public synchronized String getSecret() {
        return secret;
    }

    private synchronized void setSecret(String secret) {
        this.secret = secret;
    }

    public synchronized String getOldUserId() {
        return oldUserId;
    }

    public synchronized void setOldUserId(String userId) {
        oldUserId = userId;
    }

    public synchronized String getOldSessionToken() {
        return oldSessionToken;
    }

    public synchronized void setOldSessionToken(String token) {
        oldSessionToken = token;
    }

    public synchronized String getUsername() {
        return username;
    }

    public synchronized String getPath() {
        return path;
    }

    public synchronized void setPath(String path) {
        this.path = path;
    }

    /**
     * Logs out while keeping userId and recording it as oldUserId, so a later setCreds can tell
     * whether the same user came back.
     */
    public synchronized void clear() {
        // Only a non-null token replaces oldSessionToken, so calling clear() twice keeps the first
        // saved token instead of nulling it.
        if (sessionToken != null) {
            oldSessionToken = sessionToken;
        }

        APIClient.cacheZTokenToAll(oldSessionToken);

        authType = AppCredentials$AuthType.AuthTypeNone;
        sessionToken = null;
        oldUserId = userId;
        key = null;
        secret = null;

        persist();
    }
}
