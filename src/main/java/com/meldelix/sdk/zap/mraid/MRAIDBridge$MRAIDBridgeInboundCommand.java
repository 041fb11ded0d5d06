/*
 * Host names of inbound bridge URLs, matched with equals against the URI host. The first group is
 * served under the mraid scheme, the second under mraidext and the last under mraidinternal.
 */
package com.meldelix.sdk.zap.mraid;

interface MRAIDBridge$MRAIDBridgeInboundCommand {

   String Close = "close";
   String Expand = "expand";
   String Open = "open";
   String UseCustomClose = "usecustomclose";
   String PlayVideo = "playvideo";

   String Start = "start";
   String FailedToStart = "failedtostart";
   String Credit = "credit";
   String Finish = "finish";
   String Toast = "toast";
   String Proceed = "proceed";
   String Report = "report";

   String CacheGet = "cacheGet";
   String CacheSet = "cacheSet";
   String CacheRemove = "cacheRemove";
   String GetContacts = "getcontacts";
   String GetContactPhotos = "getcontactphotos";
   String ShowFacebookRequestDialog = "showfacebookrequestdialog";

}
