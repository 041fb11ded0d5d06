/*
 * Continues a login once anonymous authentication answers. A non-empty zid is registered, and
 * login resumes through _getZAuthExperimentsAndLogin with the stored gwf token. An error is sent
 * to MSCManager's error listeners under the stored context.
 */
package com.meldelix.sdk.msc;

import android.text.TextUtils;

import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

/**
 * Anonymous-auth listener for a login attempt; it detaches itself on any outcome so it fires only
 * once.
 */
class MSCManagerLoginAnonymousAuthListener implements AnonymousAuthManager.MscAnonymousAuthListener {
   final MSCManager manager;
   final String gwfToken;
   /**
    * The client context under which errors are reported; the success path does not use it.
    */
   final ZAuthClientContext context;
   final AnonymousAuthManager authManager;

   MSCManagerLoginAnonymousAuthListener(MSCManager manager, String gwfToken, ZAuthClientContext context, AnonymousAuthManager authManager) {
      this.manager = manager;
      this.gwfToken = gwfToken;
      this.context = context;
      this.authManager = authManager;
   }

   public void onSuccess(String zid) {
      // Removal happens before any other work, so it is done even if a later call throws.
      this.removeListenerSelf();
      // An empty zid stops the login chain without telling error listeners.
      if(!TextUtils.isEmpty(zid)) {
         MSCManager.onAnonSessionEstablished(zid);
         this.manager._getZAuthExperimentsAndLogin(this.gwfToken);
      }

   }

   public void onError(int code, String message) {
      this.removeListenerSelf();
      // Code 600 stands for no network and is reported separately from other failures.
      if(code == 600) {
         MSCManager.notifyErrorListeners(this.context, ZAuthClientResponseCode.ERROR_NO_ACTIVE_NETWORK, "No active network");
      } else {
         // Every other code, for example 401 or 500, maps to ERROR_UNKNOWN, and the original code
         // and message are dropped.
         MSCManager.notifyErrorListeners(this.context, ZAuthClientResponseCode.ERROR_UNKNOWN, "Unable to get Anonymous ZID");
      }

   }

   private void removeListenerSelf() {
      this.authManager.removeListener(this);
   }
}
