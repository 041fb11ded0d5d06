/*
 * Base for service classes that provides the current Meldelix user session. It throws
 * IllegalStateException when no session exists, or when anonymous sessions are disallowed and the
 * session is anonymous; the no-argument form allows anonymous sessions.
 */
package com.meldelix.sdk.msc.api.services;

import com.meldelix.sdk.msc.api.MscSession;

public abstract class UserService 
{
	protected static MscSession getUserSession()
	{
		return getUserSession(true);
	}
	
	protected static MscSession getUserSession(boolean allowAnonymous) {
        MscSession userSession = Meldelix.INSTANCE.getUserSession();
        if (userSession == null) {
            throw new IllegalStateException("Unable to retreive valid user session, the Meldelix API must be authenticated first");
        }
        
        if (!allowAnonymous && userSession.isAnonymous()) {
            throw new IllegalStateException("Unable to complete Meldelix API operation, anonymous user sessions are not supported on this method");
        }

        return userSession;
	}
}
