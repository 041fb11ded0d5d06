/*
 * Logs the result of the Facebook disconnect started by LogoutTask. Success and failure are only
 * logged, so neither affects the rest of the logout.
 */
package com.meldelix.draw2;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

class FacebookLogoutListener implements SocialUtil.SocialResponseListener {
   final LogoutTask task;

   FacebookLogoutListener(LogoutTask task) {
      this.task = task;
   }

   @Override
   public void onRequestComplete(Object response) {
      // The response is cast to Integer, so a reply of any other type throws ClassCastException.
      this.onLogoutComplete((Integer)response);
   }

   public void onLogoutComplete(Integer integer) {
      Log.i(AuthManager.TAG, "Successfully logged out of FB");
   }

   @Override
   public void onError(int state, String error) {
      Log.e(AuthManager.TAG, "Could not log out of FB, state=" + state + ", error=" + error);
   }
}
