package com.meldelix.core.anon;

/**
 * Callback for the result of anonymous authentication.
 */

public interface AnonymousAuth$AnonymousAuthListener {
    /**
     * Receives the zid confirmed by a token issue.
     */
    public void onSuccess(String zid);

    /**
     * errorCode is 0 when the failure was local rather than reported by the server.
     */
    public void onError(int errorCode, String errorMsg);
}
