/*
 * Captures the arguments of a feed publish so it can run later. In run, it replays them on the
 * static MiSocial.sMiSocialInstance rather than on an instance this class holds. The publish
 * itself, and all reporting to the listener, happen inside publishFeedOnSNImpl.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.os.Bundle;

import com.meldelix.core.util.SocialUtil;

import java.util.HashMap;

/**
 * Runnable that replays a feed publish call on the static instance.
 */
final class MiSocialPublishFeedRunnable
  implements Runnable
{
  final Activity activity;
  final SocialUtil.SNID snid;
  final String feedName;
  final String caption;
  final String description;
  final HashMap trackParams;
  final Bundle optionalArgs;
  final SocialUtil.SocialResponseListener listener;

  /**
   * All values are stored by reference. sMiSocialInstance is read only when run executes, so it
   * must be set by that time, not at construction.
   */
  MiSocialPublishFeedRunnable(Activity activity, SocialUtil.SNID snid, String feedName, String caption, String description, HashMap trackParams, Bundle optionalArgs, SocialUtil.SocialResponseListener listener)
  {
    this.activity = activity;
    this.snid = snid;
    this.feedName = feedName;
    this.caption = caption;
    this.description = description;
    this.trackParams = trackParams;
    this.optionalArgs = optionalArgs;
    this.listener = listener;
  }

  public void run()
  {
    // Goes to the overload without a friend; MiSocialPublishFeedToFriendRunnable and MiSocialPublishFeedWithSnuidRunnable use the friend overloads.
    MiSocial.sMiSocialInstance.publishFeedOnSNImpl(this.activity, this.snid, this.feedName, this.caption, this.description, this.trackParams, this.optionalArgs, this.listener);
  }
}
