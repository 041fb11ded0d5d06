/*
 * Names shared by inbound URL query parameters and by keys of JSON sent back to the page.
 * RequestId is written under the key request. To, Error, RequestId, TotalContacts, HasMore and
 * Contacts appear only in outbound replies.
 */
package com.meldelix.sdk.zap.mraid;

interface MRAIDBridge$MRAIDBridgeParameter {

   String CallbackId = "callbackId";
   String Data = "data";
   String Key = "key";
   String Value = "value";
   String ContactIds = "contactIds";

   String URL = "url";
   String Message = "message";
   String ShouldUseCustomClose = "shouldUseCustomClose";
   String Duration = "duration";
   String Payload = "payload";
   String Signature = "signature";
   String Type = "type";
   String Params = "params";

   String To = "to";
   String Error = "error";

   String RequestId = "request";
   String TotalContacts = "totalContacts";
   String MaxContacts = "maxContacts";
   String Offset = "offset";
   String HasMore = "hasMore";
   String Contacts = "contacts";

}
