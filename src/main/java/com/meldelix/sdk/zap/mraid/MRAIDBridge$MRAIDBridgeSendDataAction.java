/*
 * Event names that sendData passes as the first fireEvent argument, letting the page route each
 * asynchronous reply.
 */
package com.meldelix.sdk.zap.mraid;

interface MRAIDBridge$MRAIDBridgeSendDataAction {

   String CacheGetCompleted = "cacheGetCompletedEvent";
   String GetContactsCompleted = "getContactsCompleted";
   String GetContactPhotoCompleted = "getContactPhotosCompleted";
   String ShowFacebookRequestDialogCompleted = "showFacebookRequestDialogCompleted";

}
