/*
 * Handles the result of anonymous authentication during initialization. A non-empty zid is
 * registered with MSCManager.onAnonSessionEstablished before the experiments fetch starts, so the
 * fetch begins after the anonymous session is known. An empty zid is turned into a 422 error for
 * safeListener.
 */
package com.meldelix.sdk.msc;

import android.text.TextUtils;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscMeldelixError;

/**
 * Anonymous-auth listener that fetches experiments once an anonymous zid is available.
 */
class MSCManagerInitializeAnonymousAuthListener implements AnonymousAuthManager.MscAnonymousAuthListener {
   final MscResponseListener listener;
   final MscResponseListener safeListener;
   final MSCManager manager;

   MSCManagerInitializeAnonymousAuthListener(MSCManager manager, MscResponseListener safeListener, MscResponseListener listener) {
      this.manager = manager;
      this.safeListener = safeListener;
      this.listener = listener;
   }

   public void onSuccess(String zid) {
      if(!TextUtils.isEmpty(zid)) {
         MSCManager.onAnonSessionEstablished(zid);
         this.manager.fetchExperiments(this.safeListener);
      } else {
         // TextUtils.isEmpty treats null and an empty string alike, so both reach this 422 error.
         MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, 422, "AnonymousSession create failed: no zid returned");
         this.safeListener.onError(error);
      }

   }

   public void onError(int code, String message) {
      MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, code, message);
      // Auth errors go to the raw listener, not safeListener, keeping the auth code as they are
      // passed on.
      this.listener.onError(error);
   }
}
