/*
 * Reports the end of video playback to the page by firing fireVideoCompletedEvent. On success it
 * passes no argument. On failure it passes the error message, which defaults to Unknown failure
 * and is escaped and quoted as a JavaScript string.
 */
package com.meldelix.sdk.zap.mraid;

class MRAIDBridge$MRAIDBridgePlayVideoCallback implements MRAIDDelegate.PlayVideoCallback {

   final MRAIDBridge bridge;

   MRAIDBridge$MRAIDBridgePlayVideoCallback(final MRAIDBridge bridge) {
      this.bridge = bridge;
   }

   @Override
   public void onComplete(final boolean success, final String errorMessage) {
      if (success) {
         bridge.sendCommand(MRAIDBridge$MRAIDBridgeOutboundCommand.FireVideoCompletedEvent);
      } else {
         final String message = errorMessage == null ? "Unknown failure" : errorMessage;
         final String error = MRAIDBridge.encodeAndQuoteAsJavascriptParameter(message);
         bridge.sendCommand(MRAIDBridge$MRAIDBridgeOutboundCommand.FireVideoCompletedEvent, error);
      }
   }

}
