/*
 * Adapts a one-time boolean request to the ZAuth client callback. It registers itself through
 * MSCManager, and on success or error it unregisters itself and passes one result to the wrapped
 * response listener.
 */
package com.meldelix.sdk.msc;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.SafeMscResponseListener;
import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;

import java.util.HashMap;

class MSCManager$SingleShotListener implements ZAuthClientCallback {
   private MscResponseListener<Boolean> mListener;

   MSCManager$SingleShotListener(MscResponseListener<Boolean> listener) {
      this.mListener = SafeMscResponseListener.wrap(listener);
   }

   boolean addAsListener() {
      return MSCManager.addListener(this);
   }

   public void onSuccess(ZAuthConstants.ZAuthClientContext context, HashMap<String, String> map) {
      // Unregistering comes before notifying, so this callback is already removed when the
      // listener runs.
      MSCManager.removeListener(this);
      MscResponseListener<Boolean> listener = this.mListener;
      MscMeldelixError error = null;
      // A success always carries true with a null error; the context and map are ignored.
      MscTaskResult<Boolean> result = new MscTaskResult<>(Boolean.valueOf(true), error);
      listener.onSuccess(result);
   }

   /**
    * This error path removes the listener, so later events do not reach it.
    */
   public void onError(ZAuthConstants.ZAuthClientContext context, ZAuthConstants.ZAuthClientResponseCode code, String message) {
      MSCManager.removeListener(this);
      // The error always has domain INTERNAL and code 0; the ZAuth code and message survive only
      // as text, as in "Code X, message: m".
      MscMeldelixError error = new MscMeldelixError(MscMeldelixError.Domain.INTERNAL, 0, "Code " + code + ", message: " + message);
      this.mListener.onError(error);
   }
}
