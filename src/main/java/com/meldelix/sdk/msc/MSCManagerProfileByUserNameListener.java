/*
 * Converts an account lookup by user name into WFN profiles. It fetches the profiles for the
 * account's zid from ProfilesController and returns the ControllerResponse to safeListener. A null
 * task result or a null account payload becomes a 429 API error. Errors from the lookup itself are
 * forwarded unchanged.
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
 * Turns an account lookup into the list of WFN profiles for that account's zid.
 */
class MSCManagerProfileByUserNameListener implements MscResponseListener<AuthAccountInfo> {
   final MscResponseListener safeListener;
   final MSCManager manager;

   MSCManagerProfileByUserNameListener(MSCManager manager, MscResponseListener safeListener) {
      this.manager = manager;
      this.safeListener = safeListener;
   }

   public void onSuccess(MscTaskResult<AuthAccountInfo> result) {
      // A null result and a null payload both become the same 429 error, so the caller always gets
      // exactly one callback.
      if(result == null) {
         MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, 429, "Null response received.");
         this.safeListener.onError(error);
      } else {
         AuthAccountInfo info = result.getResult();
         if(info == null) {
            MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.API, 429, "Null response received.");
            this.safeListener.onError(error);
         } else {
            ProfilesController controller = ProfilesController.getInstance(MSCManager.mCtx);
            // A null zid from the account is passed to getProfiles as it is.
            String zid = info.getZid();
            // Profiles are always read for MeldelixWFN, whatever network the account came from.
            ControllerResponse profiles = controller.getProfiles(MscSession.SNID.MeldelixWFN, zid, false);
            // The profiles are wrapped in a new MscTaskResult with a null second argument; this is
            // the only success path.
            this.safeListener.onSuccess(new MscTaskResult(profiles, null));
         }

      }
   }

   /**
    * Lookup errors are forwarded unchanged, keeping their code and domain.
    */
   public void onError(MscMeldelixError error) {
      this.safeListener.onError(error);
   }
}
