/*
 * Signs the user out. It wipes local stores and credentials, tells the user service, MSC and ZAuth
 * to log out, disconnects Facebook if it was linked, detaches connection observers and resets data
 * models, then runs the completion. AuthManager.logout starts it as a ZAsyncTask on the worker
 * handler.
 */
package com.meldelix.draw2;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.SMChatManager;
import com.meldelix.sdk.misocial.MiSocial;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.zauth.ZAuthClient;

class LogoutTask extends ZAsyncTask<Void, Void, Void> {
   final AuthManager authManager;
   final Runnable completion;

   LogoutTask(AuthManager authManager, Runnable completion) {
      this.authManager = authManager;
      this.completion = completion;
   }

   @Override
   protected Void doInBackground(Void... voids) {
      // Read before AppCredentials is cleared below, so the Facebook disconnect uses the state
      // from before the logout.
      boolean facebook = AppCredentials.SHARED_INSTANCE.isFacebookConnected();
      SomethingApplication.getTutorialFlagStore().clear();
      EconomyController.getInstance().reset();
      SMChatManager.getInstance().reset();
      SomethingApplication.clearUserData();
      AppCredentials.SHARED_INSTANCE.clear();
      // The zdid comes from the session tracker, and the reply goes to LogoutResponseHandler,
      // which ignores it.
      SomethingApplication.getSessionTracker().getUserService().logout(SomethingApplication.getSessionTracker().getZdidManager().getZdid(), "YOUR_APP_ID", new LogoutResponseHandler(this));
      MSCManager.getInstance().logout();
      ZAuthClient.getInstance(MSCManager.getContext()).logoutFromWfn();
      if(facebook) {
         try {
            MiSocial.disconnectFromSN(SocialUtil.SNID.Facebook, new FacebookLogoutListener(this));
         } catch (Exception e) {
            // A failed Facebook disconnect does not stop the logout.
         }
      }

      ConnectionManager.INSTANCE.deleteObservers();
      SomethingApplication.getDataManager().resetAllModels();
      // completion runs from doInBackground after every reset above, and a null completion is
      // allowed.
      if(this.completion != null) {
         this.completion.run();
      }

      return null;
   }
}
