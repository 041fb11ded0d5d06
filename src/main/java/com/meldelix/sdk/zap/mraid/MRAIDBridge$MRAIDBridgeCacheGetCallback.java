/*
 * Relays a cache lookup result back to the page as a cacheGetCompletedEvent with the callback ID
 * it came from. A null value is also sent this way, which the bridge does when the lookup could
 * not run.
 */
package com.meldelix.sdk.zap.mraid;

import com.meldelix.sdk.zap.execution.CompletionBlock;

class MRAIDBridge$MRAIDBridgeCacheGetCallback implements CompletionBlock<String> {

   final MRAIDBridge bridge;
   private final String mCallbackId;

   public MRAIDBridge$MRAIDBridgeCacheGetCallback(final MRAIDBridge bridge, final String callbackId) {
      this.bridge = bridge;
      mCallbackId = callbackId;
   }

   @Override
   public void onComplete(final String value) {
      bridge.sendData(MRAIDBridge$MRAIDBridgeSendDataAction.CacheGetCompleted, value, mCallbackId);
   }

}
