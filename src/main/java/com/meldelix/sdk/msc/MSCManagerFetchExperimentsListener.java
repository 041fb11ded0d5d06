/*
 * Wraps a caller's listener around an experiments fetch. The fetched map is never passed on: the
 * caller receives only a Boolean inside a new MscTaskResult whose second argument is null. Errors
 * are forwarded unchanged.
 */
package com.meldelix.sdk.msc;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import java.util.Map;

/**
 * Reduces a map result to a Boolean that says whether any map came back.
 */
class MSCManagerFetchExperimentsListener implements MscResponseListener<Map<String, String>> {
   final MscResponseListener listener;
   final MSCManager manager;

   MSCManagerFetchExperimentsListener(MSCManager manager, MscResponseListener listener) {
      this.manager = manager;
      this.listener = listener;
   }

   public void onSuccess(MscTaskResult<Map<String, String>> result) {
      boolean hasResult = false;
      // An empty map still counts as true; only null gives false.
      if(result.getResult() != null) {
         hasResult = true;
      }

      this.listener.onSuccess(new MscTaskResult(Boolean.valueOf(hasResult), null));
   }

   public void onError(MscMeldelixError error) {
      this.listener.onError(error);
   }
}
