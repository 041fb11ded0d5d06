/*
 * URL schemes that select which bridge handler processes an inbound URL.
 */
package com.meldelix.sdk.zap.mraid;

interface MRAIDBridge$MRAIDBridgeScheme {

   String Mraid = "mraid";
   String MraidExternal = "mraidext";
   String MraidInternal = "mraidinternal";

}
