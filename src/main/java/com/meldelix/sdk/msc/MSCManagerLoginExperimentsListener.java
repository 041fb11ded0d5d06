/*
 * Continues login after the experiments fetch. Success, and any error other than 600, call _login
 * with the stored token. For 600 it tries to finish the login offline. A valid cached game token
 * and master token whose WFN zid matches the WFN session give a WFN_LOGIN success. Failing that, a
 * valid cached Facebook token gives a FACEBOOK_LOGIN success, and every other case is a WFN_LOGIN
 * no-network error. Successes carry the saved player id under one map key.
 */
package com.meldelix.sdk.msc;

import android.content.SharedPreferences;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of the experiments fetch; login goes on whether the fetch works or not, except when the
 * device is offline.
 */
class MSCManagerLoginExperimentsListener implements MscResponseListener<Map<String, String>> {
   final String gwfToken;
   final MSCManager manager;

   MSCManagerLoginExperimentsListener(MSCManager manager, String gwfToken) {
      this.manager = manager;
      this.gwfToken = gwfToken;
   }

   public void onSuccess(MscTaskResult<Map<String, String>> result) {
      // Experiments are marked as fetched before the login starts.
      MSCManager.onExperimentsFetched();
      this.manager._login(this.gwfToken);
   }

   public void onError(MscMeldelixError error) {
      // 600 means no network, so success is claimed only from cached tokens that have not expired.
      if(error.getCode() == 600) {
         // Offline: report success only if still-valid cached tokens match the current session
         if(MSCManager.mZAuthClient.hasCachedGameToken() && !MSCManager.mZAuthClient.isGameTokenExpired()) {
            if(MSCManager.mZAuthClient.hasCachedMasterToken() && !MSCManager.mZAuthClient.isMasterTokenExpired()) {
               // A missing WFN session is reported as offline.
               MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
               String sessionZid = session != null ? session.getZid() : null;
               String wfnZid = MSCManager.mZAuthClient.getWfnZid();
               // Cached WFN tokens only count when they belong to the zid of the current session;
               // otherwise this is reported as offline.
               if(sessionZid != null && sessionZid.equals(wfnZid)) {
                  // Mode 0 is Context.MODE_PRIVATE.
                  SharedPreferences prefs = MSCManager.mCtx.getSharedPreferences("msc_shared_preferences", 0);
                  // An empty player id is sent if none was ever saved.
                  String playerId = prefs.getString("user.player.id", "");
                  HashMap<String, String> map = new HashMap<>();
                  // The value is read under user.player.id but reported under
                  // com.meldelix.wfn.user.player.id.
                  map.put("com.meldelix.wfn.user.player.id", playerId);
                  MSCManager.notifySuccessListeners(ZAuthConstants.ZAuthClientContext.WFN_LOGIN, map);
               } else {
                  MSCManager.notifyErrorListeners(ZAuthConstants.ZAuthClientContext.WFN_LOGIN, ZAuthClientResponseCode.ERROR_NO_ACTIVE_NETWORK, "No active network");
               }
            } else {
               // Reached when the master token is missing or expired even though the game token is
               // valid.
               MSCManager.notifyErrorListeners(ZAuthConstants.ZAuthClientContext.WFN_LOGIN, ZAuthClientResponseCode.ERROR_NO_ACTIVE_NETWORK, "No active network");
            }
         } else if(MSCManager.mZAuthClient.hasCachedFacebookToken() && !MSCManager.mZAuthClient.isFacebookTokenExpired()) {
            SharedPreferences prefs = MSCManager.mCtx.getSharedPreferences("msc_shared_preferences", 0);
            String playerId = prefs.getString("user.player.id", "");
            HashMap<String, String> map = new HashMap<>();
            map.put("com.meldelix.wfn.user.player.id", playerId);
            MSCManager.notifySuccessListeners(ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN, map);
         } else {
            // The fallback error is always reported under WFN_LOGIN, even for Facebook users.
            MSCManager.notifyErrorListeners(ZAuthConstants.ZAuthClientContext.WFN_LOGIN, ZAuthClientResponseCode.ERROR_NO_ACTIVE_NETWORK, "No active network");
         }
      } else {
         // On any error other than 600 the login goes ahead without experiments.
         this.manager._login(this.gwfToken);
      }

   }
}
