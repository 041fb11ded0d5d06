/*
 * Declares the process-wide application state the SDK reads: context, app id, client id and
 * session manager. INSTANCE is the enum singleton implementation, and its getters return null or
 * zero until init runs.
 */
package com.meldelix.sdk.msc.api;

import android.content.Context;

/**
 * The Msc SDK's view of the application it runs in: its context, ids and user sessions.
 */
public interface MscMeldelixApplication {

    /**
     * The one application object of the process.
     */
    MscMeldelixApplication INSTANCE = MscMeldelixApplicationImpl.INSTANCE;

    void init(Context context, String appId, int clientId);

    Context getContext();

    String getAppId();

    int getClientId();

    MscSessionManager getSessionManager();
}
