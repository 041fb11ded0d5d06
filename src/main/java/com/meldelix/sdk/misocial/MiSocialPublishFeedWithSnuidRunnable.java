/*
 * Stores a feed publish addressed to a friend's snuid. When run, it replays the publish through
 * publishFeedWithSnuidOnSNImpl on the static MiSocial.sMiSocialInstance. It adds no error handling
 * of its own, so exceptions from that call propagate out of run to its executor.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.os.Bundle;

import com.meldelix.core.util.SocialUtil;

import java.util.HashMap;

/**
 * Runnable that replays a feed publish aimed at a friend identified by an snuid.
 */
final class MiSocialPublishFeedWithSnuidRunnable
  implements Runnable
{
  final Activity activity;
  final SocialUtil.SNID snid;
  /**
   * This identifies the friend on the social network given by snid and is passed on unchanged.
   */
  final String friendSnuid;
  final String feedName;
  final String caption;
  final String description;
  final HashMap trackParams;
  final Bundle optionalArgs;
  final SocialUtil.SocialResponseListener listener;

  MiSocialPublishFeedWithSnuidRunnable(Activity activity, SocialUtil.SNID snid, String friendSnuid, String feedName, String caption, String description, HashMap trackParams, Bundle optionalArgs, SocialUtil.SocialResponseListener listener)
  {
    this.activity = activity;
    this.snid = snid;
    this.friendSnuid = friendSnuid;
    this.feedName = feedName;
    this.caption = caption;
    this.description = description;
    this.trackParams = trackParams;
    this.optionalArgs = optionalArgs;
    this.listener = listener;
  }

  public void run()
  {
    // Goes to the separate WithSnuid method, so the snuid is not confused with a zid.
    MiSocial.sMiSocialInstance.publishFeedWithSnuidOnSNImpl(this.activity, this.snid, this.friendSnuid, this.feedName, this.caption, this.description, this.trackParams, this.optionalArgs, this.listener);
  }
}
