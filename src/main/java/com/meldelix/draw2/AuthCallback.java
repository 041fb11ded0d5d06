/*
 * Two-way result callback: either onSuccess with no data, or onError with the ZAuth client
 * context, a response code and a message.
 */
package com.meldelix.draw2;

import com.meldelix.sdk.msc.zauth.ZAuthConstants;

/**
 * Result of a login or account upgrade through AuthManager.
 */
public interface AuthCallback {

    void onSuccess();

    void onError(ZAuthConstants.ZAuthClientContext context, ZAuthConstants.ZAuthClientResponseCode code, String message);
}
