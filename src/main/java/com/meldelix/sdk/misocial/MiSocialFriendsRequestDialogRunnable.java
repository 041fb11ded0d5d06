/*
 * Shows the Facebook request dialog for a given friend list. When the dialog completes, it sends a
 * request through Requests for each group of friends the dialog returns. The result is a map from
 * a group key to a friend list; each list becomes a zid array via SocialUtil.getZidsArray and is
 * sent as a Requests.RequestType.other request carrying the captured message. The caller's
 * listener then receives the same map, or the dialog's own error, or 418 if presenting the dialog
 * throws.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.os.Bundle;

import com.meldelix.api.Requests;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Same flow as MiSocialSuggestedFriendsRequestDialogRunnable, but it shows the plain friend-list request dialog instead of the
 * suggested-friends one.
 */
class MiSocialFriendsRequestDialogRunnable
  implements Runnable
{
  final MiSocial miSocial;
  final Activity activity;
  /**
   * This raw list goes straight to presentRequestDialogToFriends; its element type is not checked
   * here.
   */
  final ArrayList friends;
  /**
   * The message is used twice: as the dialog text and as the message of every follow-up request
   * sent per group.
   */
  final String message;
  final String description;
  final Bundle optionalArgs;
  final SocialUtil.SocialResponseListener listener;

  MiSocialFriendsRequestDialogRunnable(MiSocial miSocial, Activity activity, ArrayList friends, String message, String description, Bundle optionalArgs, SocialUtil.SocialResponseListener listener)
  {
    this.miSocial = miSocial;
    this.activity = activity;
    this.friends = friends;
    this.message = message;
    this.description = description;
    this.optionalArgs = optionalArgs;
    this.listener = listener;
  }

  public void run()
  {
    try
    {
      this.miSocial.mFBWrapper.presentRequestDialogToFriends(this.activity, this.friends, this.message, this.description, this.optionalArgs, new SocialUtil.SocialResponseListener<HashMap<String, ArrayList<Friend>>>()
      {
        // Dialog errors pass through with their own number, unlike the fixed 418 used when
        // presenting the dialog throws.
        public void onError(int errorCode, String errorMessage)
        {
          MiSocialFriendsRequestDialogRunnable.this.listener.onError(errorCode, errorMessage);
        }

        // The group keys are only used to look up each list; only the friends' zids are sent.
        public void onRequestComplete(HashMap<String, ArrayList<Friend>> friendGroups)
        {
          // Send a request to the friends of every group, then report the dialog result
          Iterator<String> keys = friendGroups.keySet().iterator();
          // One sendRequest per group key; an empty map sends nothing and still reports
          // completion.
          while (true)
          {
            if (!keys.hasNext())
            {
              // Completion is reported once every send has been started, not when they finish.
              MiSocialFriendsRequestDialogRunnable.this.listener.onRequestComplete(friendGroups);
              return;
            }
            // Per-send errors and responses are dropped, so the caller's listener never learns
            // whether individual sends failed.
            Requests.getSharedInstance(MiSocialFriendsRequestDialogRunnable.this.miSocial.mContext).sendRequest(SocialUtil.SNID.Facebook, SocialUtil.getZidsArray(friendGroups.get(keys.next())), Requests.RequestType.other, MiSocialFriendsRequestDialogRunnable.this.message, null, new SocialUtil.SocialResponseListener<JSONObject>()
            {
              public void onError(int errorCode, String errorMessage)
              {
              }

              public void onRequestComplete(JSONObject response)
              {
              }
            });
          }
        }
      });
      return;
    }
    catch (Exception e)
    {
      Log.e("MiSocial", e.getMessage(), e);
      // Any exception thrown while presenting the dialog is reported as 418 with the exception
      // message.
      this.listener.onError(418, e.getMessage());
    }
  }
}
