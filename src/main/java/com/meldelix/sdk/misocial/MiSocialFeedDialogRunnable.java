/*
 * Holds every argument of a feed dialog request so the dialog can be shown later, on whatever
 * thread this Runnable is given to. run passes the captured values unchanged to
 * mFBWrapper.presentFeedDialog together with the caller's listener. That listener gets the dialog
 * outcome from the wrapper, or error 418 with the exception message if the call throws.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.os.Bundle;

import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Runnable that shows the feed dialog with every argument already resolved.
 */
class MiSocialFeedDialogRunnable
  implements Runnable
{
  final MiSocial miSocial;
  final Activity activity;
  final String friendSnuid;
  final String feedName;
  final String caption;
  final String description;
  final String imageUrl;
  final JSONArray actions;
  final HashMap trackParams;
  final Bundle optionalArgs;
  final SocialUtil.SocialResponseListener listener;

  /**
   * Values are stored by reference, so changes made to actions, trackParams or optionalArgs before
   * run executes are seen by the dialog.
   */
  MiSocialFeedDialogRunnable(MiSocial miSocial, Activity activity, String friendSnuid, String feedName, String caption, String description, String imageUrl, JSONArray actions, HashMap trackParams, Bundle optionalArgs, SocialUtil.SocialResponseListener listener)
  {
    this.miSocial = miSocial;
    this.activity = activity;
    this.friendSnuid = friendSnuid;
    this.feedName = feedName;
    this.caption = caption;
    this.description = description;
    this.imageUrl = imageUrl;
    this.actions = actions;
    this.trackParams = trackParams;
    this.optionalArgs = optionalArgs;
    this.listener = listener;
  }

  public void run()
  {
    try
    {
      // mFBWrapper is not checked for null here, so a null wrapper throws and ends up in the catch
      // block below.
      this.miSocial.mFBWrapper.presentFeedDialog(this.activity, this.friendSnuid, this.feedName, this.caption, this.description, this.imageUrl, this.actions, this.trackParams, this.optionalArgs, this.listener);
      return;
    }
    catch (Exception e)
    {
      Log.e("MiSocial", e.getMessage(), e);
      // Every exception, including a null wrapper, is reported as 418.
      this.listener.onError(418, e.getMessage());
    }
  }
}
