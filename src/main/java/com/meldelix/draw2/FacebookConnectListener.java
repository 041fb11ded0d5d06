/*
 * Finishes a login after LoginCallback reconnects Facebook. A reply and an error both end in the
 * same success report, so a failed reconnect does not fail the login.
 */
package com.meldelix.draw2;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;
import com.meldelix.draw2.net.AppCredentials;

import java.util.HashMap;

class FacebookConnectListener implements SocialUtil.SocialResponseListener {
   final LoginCallback loginCallback;
   final HashMap responseMap;

   FacebookConnectListener(LoginCallback loginCallback, HashMap responseMap) {
      this.loginCallback = loginCallback;
      this.responseMap = responseMap;
   }

   @Override
   public void onRequestComplete(Object response) {
      this.onResponse((String)response);
   }

   public void onResponse(String response) {
      this.notifyResult();
   }

   @Override
   public void onError(int errorState, String errorMessage) {
      this.notifyResult();
   }

   private void notifyResult() {
      // firstSignin is true when MSC gave no response map, matching LoginCallback's direct success
      // path. The callback is read from pendingCallback at the moment this runs.
      this.loginCallback.authManager.notifySuccess(this.loginCallback.authManager.pendingCallback, AppCredentials.SHARED_INSTANCE.getSNID(), this.responseMap == null);
   }
}
