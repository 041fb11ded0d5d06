/*
 * Handles the result of a ZAuth logout. Success drops MeldelixWFN and Facebook from
 * MSCManager.mLoginTypes, then notifies success listeners under WFN_LOGOUT with no data map.
 * Failure logs and notifies error listeners under WFN_LOGOUT with ERROR_UNKNOWN and the ZAuth
 * message.
 */
package com.meldelix.sdk.msc;

import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

/**
 * Logout callback; on success both login types are cleared before listeners are notified.
 */
class MSCManagerLogoutCallback implements ZAuthCallback<Void> {
   final MSCManager manager;

   MSCManagerLogoutCallback(MSCManager manager) {
      this.manager = manager;
   }

   public void onSuccess(Void unused) {
      Log.d("MSCManager", "Account Logged Out successfully!");
      MSCManager.mLoginTypes.remove(MscSession.SNID.MeldelixWFN);
      MSCManager.mLoginTypes.remove(MscSession.SNID.Facebook);
      MSCManager.notifySuccessListeners(ZAuthConstants.ZAuthClientContext.WFN_LOGOUT, null);
   }

   public void onError(ZAuthErrors errors, String message) {
      Log.d("MSCManager", "There was an ERROR logging out from your account!");
      // The ZAuthErrors value is not passed on; only the message reaches listeners.
      MSCManager.notifyErrorListeners(ZAuthConstants.ZAuthClientContext.WFN_LOGOUT, ZAuthClientResponseCode.ERROR_UNKNOWN, message);
   }
}
