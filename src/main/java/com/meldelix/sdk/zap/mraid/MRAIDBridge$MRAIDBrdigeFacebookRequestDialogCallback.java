/*
 * Turns the outcome of a request dialog into a showFacebookRequestDialogCompleted event for the
 * page. The event is tagged with the callback ID the page supplied, so the script can match the
 * reply to its request.
 */
package com.meldelix.sdk.zap.mraid;

import com.meldelix.sdk.zap.json.JSONObjectBuilder;

import java.util.List;

import org.json.JSONArray;

class MRAIDBridge$MRAIDBrdigeFacebookRequestDialogCallback implements MRAIDDelegate.FacebookRequestDialogCallback {

   final MRAIDBridge bridge;
   private final String mCallbackId;

   public MRAIDBridge$MRAIDBrdigeFacebookRequestDialogCallback(final MRAIDBridge bridge, final String callbackId) {
      this.bridge = bridge;
      mCallbackId = callbackId;
   }

   @Override
   public void onComplete(final String requestId, final List<String> to, final String error) {
      final JSONObjectBuilder data = new JSONObjectBuilder();
      // An error takes precedence over a request ID. If neither is given, the reply still carries
      // an error, so the page always gets either an error or a request plus its recipients.
      if (error != null) {
         data.put(MRAIDBridge$MRAIDBridgeParameter.Error, error);
      } else if (requestId != null) {
         data.put(MRAIDBridge$MRAIDBridgeParameter.RequestId, requestId);
         data.put(MRAIDBridge$MRAIDBridgeParameter.To, new JSONArray(to));
      } else {
         data.put(MRAIDBridge$MRAIDBridgeParameter.Error, "No requestId");
      }
      bridge.sendData(MRAIDBridge$MRAIDBridgeSendDataAction.ShowFacebookRequestDialogCompleted, data.getJSONObject(),
            mCallbackId);
   }

}
