/*
 * Forwards pages of contacts from the delegate to the page as getContactsCompleted events, each
 * carrying the contacts, the total count and a hasMore flag, posted to the web view. Once a batch
 * with hasMore false has gone out, mDidSentFinalData blocks every later batch. onComplete sends an
 * empty final batch only if no final batch was sent yet.
 */
package com.meldelix.sdk.zap.mraid;

import com.meldelix.sdk.zap.json.JSONObjectBuilder;

import java.util.List;

import org.json.JSONArray;

class MRAIDBridge$MRAIDBridgeGetContactsCallback implements MRAIDDelegate.GetContactsCallback {

   final MRAIDBridge bridge;
   private final String mCallbackId;
   private boolean mDidSentFinalData;

   public MRAIDBridge$MRAIDBridgeGetContactsCallback(final MRAIDBridge bridge, final String callbackId) {
      this.bridge = bridge;
      mDidSentFinalData = false;
      mCallbackId = callbackId;
   }

   @Override
   public void onLoadedContacts(
         final List<MRAIDContact> contacts, final int totalContacts, final boolean hasMore) {
      if (!mDidSentFinalData) {
         final JSONArray contactsArray = new JSONArray();
         // A null list yields an empty array; onComplete relies on this. Example: batches (50
         // contacts, hasMore true) and (20, false), followed by onComplete(70): the onComplete
         // call is dropped.
         if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
               contactsArray.put(contacts.get(i).getJson());
            }
         }
         final JSONObjectBuilder data = new JSONObjectBuilder();
         data.put(MRAIDBridge$MRAIDBridgeParameter.Contacts, contactsArray);
         data.put(MRAIDBridge$MRAIDBridgeParameter.TotalContacts, totalContacts);
         data.put(MRAIDBridge$MRAIDBridgeParameter.HasMore, hasMore);
         bridge.mWebView.post(new SendDataRunnable(
               bridge,
               MRAIDBridge$MRAIDBridgeSendDataAction.GetContactsCompleted, data.getJSONObject(), mCallbackId));
         if (!hasMore) {
            mDidSentFinalData = true;
         }
      }
   }

   @Override
   public void onComplete(final int totalContacts) {
      onLoadedContacts(null, totalContacts, false);
   }

}
