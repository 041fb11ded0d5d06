/*
 * Declares how sessions are stored, looked up, checked for and removed by network ID, given as an
 * int or an SNID.
 */
package com.meldelix.sdk.msc.api;

public interface MscSessionManager {
    void reset();

    MscSession getSession(
        int snid);

    MscSession getSession(
        MscSession.SNID snid);

    boolean hasSession(
        int snid);

    boolean hasSession(
        MscSession.SNID snid);

    void addSession(
        MscSession session);

    void removeSession(
        int snid);

    void removeSession(
        MscSession.SNID snid);
}
