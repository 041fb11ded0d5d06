/*
 * Tracks which requested contact IDs still await a photo and reports each one as its own
 * getContactPhotosCompleted event, posted to the web view's message queue. Photos arrive one at a
 * time through onLoadedContactPhoto. onComplete then answers every ID still left with a null
 * photo, so each requested ID receives one reply.
 */
package com.meldelix.sdk.zap.mraid;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class MRAIDBridge$MRAIDBridgeGetContactPhotosCallback implements MRAIDDelegate.GetContactPhotosCallback {

   final MRAIDBridge bridge;
   private final String mCallbackId;
   private final List<String> mContactIds;

   public MRAIDBridge$MRAIDBridgeGetContactPhotosCallback(final MRAIDBridge bridge, final String callbackId, final List<String> contactIds) {
      this.bridge = bridge;
      mCallbackId = callbackId;
      // The list is a private copy, so removing answered IDs never alters the caller's list.
      mContactIds = new ArrayList<String>(contactIds);
   }

   @Override
   public void onLoadedContactPhoto(final MRAIDContactPhoto contactPhoto) {
      // remove both checks and consumes the ID, so a photo for an ID that was never requested, or
      // was already answered, is dropped.
      if (contactPhoto != null && contactPhoto.id != null && mContactIds.remove(contactPhoto.id)) {
         bridge.mWebView.post(new SendDataRunnable(
               bridge,
               MRAIDBridge$MRAIDBridgeSendDataAction.GetContactPhotoCompleted, contactPhoto.getJson(), mCallbackId));
      }
   }

   @Override
   public void onComplete() {
      // Respond for any outstanding contact IDs without a photo
      for (int i = mContactIds.size() - 1; i >= 0; i--) {
         final JSONObject result = MRAIDContactPhoto.getJson(mContactIds.get(i), null);
         bridge.mWebView.post(new SendDataRunnable(
               bridge,
               MRAIDBridge$MRAIDBridgeSendDataAction.GetContactPhotoCompleted, result, mCallbackId));
      }
   }

}
