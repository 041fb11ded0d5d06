/*
 * Bridges a ZAuth token callback to an MscResponseListener. On success the same listener is passed
 * on to refreshFacebookToken rather than called here. On a ZAuth error the listener gets an
 * API-domain MscMeldelixError with code 405 and the ZAuth message.
 */
package com.meldelix.sdk.msc;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * After token work succeeds, this chains into a Facebook token refresh; a failure becomes a 405
 * error.
 */
class MSCManagerExchangeTokenCallback implements ZAuthCallback<AuthTokenInfo> {
   final MscResponseListener safeListener;
   final MSCManager manager;

   MSCManagerExchangeTokenCallback(MSCManager manager, MscResponseListener safeListener) {
      this.manager = manager;
      this.safeListener = safeListener;
   }

   public void onSuccess(AuthTokenInfo info) {
      this.manager.refreshFacebookToken(this.safeListener);
   }

   public void onError(ZAuthErrors errors, String message) {
      // The ZAuthErrors value is dropped; only the message survives in the error.
      MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, 405, message);
      this.safeListener.onError(error);
   }
}
