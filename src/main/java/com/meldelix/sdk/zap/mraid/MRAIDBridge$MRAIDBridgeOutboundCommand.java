/*
 * Names of functions on window.mraidbridge that the bridge invokes by loading javascript: URLs
 * through sendCommand.
 */
package com.meldelix.sdk.zap.mraid;

interface MRAIDBridge$MRAIDBridgeOutboundCommand {

   String SetExpandedProperties = "setExpandProperties";
   String FireReadyEvent = "fireReadyEvent";
   String FireErrorEvent = "fireErrorEvent";
   String FireChangeEvent = "fireChangeEvent";
   String FireVideoCompletedEvent = "fireVideoCompletedEvent";

   String NativeCallComplete = "nativeCallComplete";
   String FireEvent = "fireEvent";

}
