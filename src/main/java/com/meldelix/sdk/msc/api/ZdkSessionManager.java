package com.meldelix.sdk.msc.api;

import com.meldelix.core.usersession.AnonUserSession;
import com.meldelix.core.usersession.FacebookUserSession;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.usersession.MeldelixWFNSession;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.sdk.msc.util.Log;

/**
 * A class for managing API call authentications.
 * <p/>
 * Sessions are stored in the ZDK {@code UserSessionManager}.
 *
 */
public class ZdkSessionManager implements MscSessionManager
{
    // The Log tag to be associated with the logs
    private static final String LOG_TAG = ZdkSessionManager.class.getSimpleName();

    /**
     * Add a user session to the manager
     * @param mscSession MSC Session object
     */
    @Override
    public void addSession(MscSession mscSession)
    {
        // create the UserManager object from the MscSession object
        UserSession userSession = null;
        // Only snids 24, 1 and 104 are turned into ZDK sessions; any other value is logged and
        // nothing is stored.
        switch (mscSession.getSnid())
        {
            case 24: // anonymous
                // The anonymous session keeps its expiry as a string, so it is converted here and
                // parsed back with Long.parseLong when read.
                userSession = new AnonUserSession(mscSession.getZid(), mscSession.getAppId(), mscSession.getUserId(), mscSession.getPassword(), mscSession.getAuthToken(), Long.toString(mscSession.getExpires()));
                break;
            case 1: // Facebook
                userSession = new FacebookUserSession(mscSession.getZid(), mscSession.getAppId(), mscSession.getUserId(), mscSession.getAuthToken(), mscSession.getExpires());
                break;
            case 104: // Meldelix WFN
                userSession = new MeldelixWFNSession(mscSession.getZid(), mscSession.getAppId(), mscSession.getUserId(), mscSession.getAuthToken(), mscSession.getExpires());
                break;
            default:
                Log.e(LOG_TAG, "Unable to create session for SNID: " + mscSession.getSnid());
                break;
        }

        if (userSession != null)
        {
            // The session is stored under the snid held by the built ZDK session, not under the
            // integer passed in.
            UserSessionManager.getInstance(MscMeldelixApplication.INSTANCE.getContext()).addSession(userSession.mSnId, userSession);
        }
    }

    /**
     * Get the session for a SNID
     * @param snidId SNID value
     * @return Msc representation of the session for the respective SNID
     */
    @Override
    public MscSession getSession(int snidId)
    {
        // Returns null both when no session is stored and when the stored session is of an
        // unrecognised type.
        MscSession session = null;
        UserSession userSession = UserSessionManager.getInstance(MscMeldelixApplication.INSTANCE.getContext()).getSession(convertSNID(snidId));
        if (userSession != null)
        {
            long expires = 0;
            // build the MscSession object
            if (userSession instanceof AnonUserSession)
            {
                AnonUserSession anonUserSession = (AnonUserSession)userSession;
                // Throws NumberFormatException if the stored expiry string is not a valid long.
                expires = Long.parseLong(anonUserSession.mTokenExpires);
            }
            else if (userSession instanceof FacebookUserSession)
            {
                FacebookUserSession facebookUserSession = (FacebookUserSession)userSession;
                expires = facebookUserSession.mAccessTokenExpires;
            }
            else if (userSession instanceof MeldelixWFNSession)
            {
                MeldelixWFNSession meldelixWFNSession = (MeldelixWFNSession)userSession;
                expires = meldelixWFNSession.getDapiTokenExpiration();
            }
            else
            {
                // unknown session
                return session;
            }

            // create the session
            session = new MscSession(snidId, userSession.mZid, userSession.mUserId, null, userSession.mToken, expires);
        }
        // The rebuilt session has a null password and takes its token from the ZDK session.
        return session;
    }

    /**
     * Get the session for a SNID
     * @param snidId SNID value
     * @return Msc representation of the session for the respective SNID
     */
    @Override
    public MscSession getSession(MscSession.SNID snidId)
    {
        return getSession(snidId.getId());
    }

    /**
     * Check if the session manager has a session for a SNID
     * @param snidId SNID value
     * @return true if the session manager has a stored session for the respective SNID
     */
    @Override
    public boolean hasSession(int snidId)
    {
        return UserSessionManager.getInstance(MscMeldelixApplication.INSTANCE.getContext()).hasSession(convertSNID(snidId));
    }

    /**
     * Check if the session manager has a session for a SNID
     * @param snidId SNID value
     * @return true if the session manager has a stored session for the respective SNID
     */
    @Override
    public boolean hasSession(MscSession.SNID snidId)
    {
        return hasSession(snidId.getId());
    }

    /**
     * Remove a user session from the manager
     * @param snidId SNID value
     */
    @Override
    public void removeSession(int snidId)
    {
        UserSessionManager.getInstance(MscMeldelixApplication.INSTANCE.getContext()).deleteSession(convertSNID(snidId));
    }

    /**
     * Remove a user session from the manager
     * @param snidId SNID value
     */
    @Override
    public void removeSession(MscSession.SNID snidId)
    {
        removeSession(snidId.getId());
    }

    /**
     * The reset will be ignored and a warning will be logged.
     */
    @Override
    public void reset()
    {
        // Stored sessions are left in place; callers must remove each snid on its own.
        Log.w(LOG_TAG, "UserSessionManager reset is unsupported in ZDK");
    }

    /**
     * Same decimal-string snid conversion as the network call uses.
     */
    private SNID convertSNID(int snid) {
        String snidStrVal = Integer.toString(snid);
        SNID snidVal = SNID.getSNID(snidStrVal);
        return snidVal;
    }

}
