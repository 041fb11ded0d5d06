/*
 * Converts an account lookup by email into WFN profiles. The account's zid is passed to
 * ProfilesController.getProfiles for MeldelixWFN, and the returned ControllerResponse goes to
 * safeListener as the result. A missing result or payload becomes a 429 API error. Lookup errors
 * pass through unchanged.
 */
package com.meldelix.sdk.msc;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.controllers.ProfilesController;

import java.util.List;

/**
 * Same as MSCManagerProfileByUserNameListener: an account lookup becomes its WFN profiles, and null results become
 * 429.
 */
class MSCManagerProfileByEmailListener implements MscResponseListener<AuthAccountInfo> {
   final MscResponseListener safeListener;
   final MSCManager manager;

   MSCManagerProfileByEmailListener(MSCManager manager, MscResponseListener safeListener) {
      this.manager = manager;
      this.safeListener = safeListener;
   }

   public void onSuccess(MscTaskResult<AuthAccountInfo> result) {
      // A null result and a null payload both become the same error, so the caller always gets a
      // single callback.
      if(result == null) {
         MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, 429, "Null response received.");
         this.safeListener.onError(error);
      } else {
         AuthAccountInfo info = result.getResult();
         if(info == null) {
            MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, 429, "Null response received.");
            this.safeListener.onError(error);
         } else {
            // The controller is fetched with the static MSCManager.mCtx, not a context held by
            // this listener.
            ProfilesController controller = ProfilesController.getInstance(MSCManager.mCtx);
            String zid = info.getZid();
            // The SNID and the false argument are fixed, so only the zid varies between calls.
            ControllerResponse profiles = controller.getProfiles(MscSession.SNID.MeldelixWFN, zid, false);
            this.safeListener.onSuccess(new MscTaskResult(profiles, null));
         }

      }
   }

   public void onError(MscMeldelixError error) {
      this.safeListener.onError(error);
   }
}
