/*
 * Handles the result of a friend lookup for a feed post. When the first friend has a network user
 * id and the Facebook wrapper has a valid session, it reads the optional source and actions
 * arguments and posts presentFeedDialog to the UI thread. Every failure goes to the caller's
 * listener through onError: 419 when no usable id came back, and 418 for a missing session, bad
 * actions JSON or a dialog exception. A successful post is reported by presentFeedDialog itself,
 * which receives the same listener.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldelix.core.util.Friend;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listener for the friend lookup; it uses the first friend's snuid to show a feed dialog.
 */
class MiSocialPublishFeedZidsMapListener
  implements SocialUtil.SocialResponseListener<ArrayList<Friend>>
{
  final MiSocial miSocial;
  final SocialUtil.SocialResponseListener listener;
  final SocialUtil.SNID snid;
  final Bundle optionalArgs;
  final Activity activity;
  final String feedName;
  final String caption;
  final String description;
  final HashMap trackParams;

  MiSocialPublishFeedZidsMapListener(MiSocial miSocial, SocialUtil.SocialResponseListener listener, SocialUtil.SNID snid, Bundle optionalArgs, Activity activity, String feedName, String caption, String description, HashMap trackParams)
  {
    this.miSocial = miSocial;
    this.listener = listener;
    this.snid = snid;
    this.optionalArgs = optionalArgs;
    this.activity = activity;
    this.feedName = feedName;
    this.caption = caption;
    this.description = description;
    this.trackParams = trackParams;
  }

  /**
   * Runs when the lookup itself fails. If the caller's listener throws, the exception is only
   * logged, so it never reaches the code that delivered the error.
   */
  public void onError(int errorCode, String errorMessage)
  {
    try
    {
      // The lookup's error code is replaced by 419, but its message is kept.
      this.listener.onError(419, errorMessage);
      return;
    }
    catch (Exception e)
    {
      Log.e("MiSocial", "Callback on the listener failed", e);
    }
  }

  public void onRequestComplete(ArrayList<Friend> friends)
  {
    // Stays null unless optionalArgs has a source key. It is copied into the final imageUrl so the
    // Runnable can read it.
    String source = null;

    // A null or empty list is treated the same as a missing mapping (419).
    if ((friends != null) && (friends.size() != 0))
    {
      // Only the first friend is used; any other friends in the list are ignored.
      final String friendSnuid = friends.get(0).mSNUID;
      if (TextUtils.isEmpty(friendSnuid))
      {
        this.listener.onError(419, "Unable to get snuid mappings");
      }
      else if ((this.miSocial.mFBWrapper == null) || (!this.miSocial.mFBWrapper.hasValidSession()))
      {
        // The session is checked only after a usable snuid is found, so an empty lookup reports
        // 419 even when there is also no session.
        this.listener.onError(418, "User not connected to facebook - call connect to SN with snid " + this.snid);
      }
      else
      {
        try
        {
          // Both image and actions stay null when optionalArgs is null or the keys are absent.
          final JSONArray actions;
          if (this.optionalArgs != null)
          {
            if (this.optionalArgs.containsKey("source"))
              source = this.optionalArgs.getString("source");
            // A malformed actions string throws JSONException here, before anything is posted to
            // the UI thread, and the catch below reports it as 418.
            if (this.optionalArgs.containsKey("actions"))
              actions = new JSONArray(this.optionalArgs.getString("actions"));
            else
              actions = null;
          }
          else
          {
            actions = null;
          }
          // The "source" argument is shown as the feed image
          final String imageUrl = source;
          // Values are final because they are read later inside the UI-thread Runnable.
          this.activity.runOnUiThread(new Runnable()
          {
            public void run()
            {
              try
              {
                // The caller's listener is passed through unchanged, so the dialog's success and
                // later errors reach it directly.
                MiSocialPublishFeedZidsMapListener.this.miSocial.mFBWrapper.presentFeedDialog(MiSocialPublishFeedZidsMapListener.this.activity, friendSnuid, MiSocialPublishFeedZidsMapListener.this.feedName, MiSocialPublishFeedZidsMapListener.this.caption, MiSocialPublishFeedZidsMapListener.this.description, imageUrl, actions, MiSocialPublishFeedZidsMapListener.this.trackParams, MiSocialPublishFeedZidsMapListener.this.optionalArgs, MiSocialPublishFeedZidsMapListener.this.listener);
                return;
              }
              catch (Exception e)
              {
                Log.e("MiSocial", e.getMessage(), e);
                // Exceptions raised while presenting the dialog become 418.
                MiSocialPublishFeedZidsMapListener.this.listener.onError(418, e.getMessage());
              }
            }
          });
        }
        catch (JSONException e)
        {
          Log.e("MiSocial", e.getMessage(), e);
          // The JSON parser's message is forwarded as the error text.
          this.listener.onError(418, e.getMessage());
        }
      }
    }
    else
    {
      this.listener.onError(419, "Unable to get snuid mappings");
    }
  }
}
