package com.meldelix.core.usersession;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A manager for UserSessions.  Enforces saving sessions to disk and management of user sessions
 */
public final class UserSessionManager {
    /**
     * Tag used for log output from this class.
     */
    private static final String TAG = UserSessionManager.class.getSimpleName();
    private static final String PERFERENCES_FILE_NAME = "sessions_pref";
    
    /**
     * Process-wide singleton, created lazily by getInstance.
     */
    private static UserSessionManager mUserSessionManager = null;
    
    private final SharedPreferences mPreferences;
    
    /**
     * Sessions keyed by social network, so only one session per network is held; adding a second
     * one replaces the first.
     */
    private final Map<SocialUtil.SNID, UserSession> mSessions;

    /**
     * Loads prefs storage file and restores all sessions in that file
     */
    private UserSessionManager(SharedPreferences preferences) {
        mPreferences = preferences;
        // A concurrent map lets getSession, hasSession and sessions() read without the lock that
        // the add and delete methods hold.
        mSessions = new ConcurrentHashMap<SocialUtil.SNID, UserSession>();
        
        // Restoring in the constructor means all saved sessions are loaded the first time
        // getInstance runs.
        restoreSessions();
    }

    /**
     * Only the first caller's context is used, and later contexts are ignored.
     */
    public static synchronized UserSessionManager getInstance(Context context) {
        if(mUserSessionManager == null) {
            mUserSessionManager = new UserSessionManager(context.getSharedPreferences(PERFERENCES_FILE_NAME, Context.MODE_PRIVATE));
        }
        return mUserSessionManager;
   }

    /**
     * @return all sessions being kept track
     */
    public Collection<UserSession> sessions() {
        return mSessions.values();
    }
    /**
     * Returns the user session manager for the calling application.
     * @return Instance of session manager for this application, null if uninitialized.
     */
    public static UserSessionManager getInitializedInstance() { return mUserSessionManager; }

    /**
     * Adds a session and saves it to disk if it's valid session
     * @return true if session was addeded without errors, false otherwise
     */
    public synchronized boolean addSession(SocialUtil.SNID snId, UserSession session) {
        boolean success = true;
        // Sessions that are not valid are still tracked in memory, and their add still returns
        // true.
        if (session.shouldSaveSession()) {
            success = saveSession(snId, session);
        }
        // The session is placed in memory even when the disk write fails.
        mSessions.put(snId, session);
        return success;
    }
    
    /**
     * Removes session from the manager and removes all evidence from disk
     */
    public synchronized boolean deleteSession(SocialUtil.SNID snId) {
        // The session is removed from memory even if the disk removal fails; the result reports
        // only the disk outcome.
        boolean success = deleteSessionFromDisk(snId);
        mSessions.remove(snId);
        return success;
    }
    
    public UserSession getSession(SocialUtil.SNID snId) {
        return mSessions.get(snId);
    }
    
    public boolean hasSession(SocialUtil.SNID snId) {
        return mSessions.get(snId) == null ? false : true;
    }
    
    /**
     * Saves the session information in the shared preference file mapping it to the social network id
     */
    private boolean saveSession(SocialUtil.SNID snId, UserSession session) {
        SharedPreferences.Editor edit = mPreferences.edit();
        // The preference key is the SNID string, which restoreSessions maps back with
        // SNID.getSNID.
        edit.putString(snId.toString(), session.serialize());
        return edit.commit();
    }
    
    private boolean deleteSessionFromDisk(SocialUtil.SNID snId) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.remove(snId.toString());
        return edit.commit();
    }
    
    private void restoreSessions() {
        // Every entry in the preference file is expected to be a serialized session string, and
        // any other value type makes the cast below throw.
        for (Map.Entry<String, ?> e : mPreferences.getAll().entrySet()) {
            String key = e.getKey();
            SocialUtil.SNID snId = SocialUtil.SNID.getSNID(key);
            if (snId != null) {
                UserSession currSession = null;
                String value = (String) e.getValue();
                switch (snId) {
                 case Facebook:
                     currSession = new FacebookUserSession(value);
                     break;
                 case Anonymous:
                     currSession = new AnonUserSession(value);
                     break;
                 case MeldelixWFN:
                     currSession = new MeldelixWFNSession(value);
                     break;
                 default:
                     Log.e(TAG, "Couldn't restore session from disk for snid: " + key);
                }
                // Sessions whose JSON failed to parse are still added here, only partly filled in.
                if (currSession != null) {
                    mSessions.put(snId, currSession);
                }
            }
            else {
                Log.e(TAG, "Bad key found: " + key);
            }
        }
    }


    /**
     * @return an opaque string describing the session, for native code
     */
    @SuppressWarnings("unused")
    private static String getSessionNative(Context context, SocialUtil.SNID snId) {
        // Throws NullPointerException when no session exists for snId.
        return UserSessionManager.getInstance(context).getSession(snId).toString();
    }
}
