/*
 * Stores a feed publish addressed to a friend's zid. When run, it replays the publish through the
 * zid overload of publishFeedOnSNImpl on the static MiSocial.sMiSocialInstance. Nothing is checked
 * or caught here, so any exception from that call leaves run to whatever executes this Runnable.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;
import android.os.Bundle;

import com.meldelix.core.util.SocialUtil;

import java.util.HashMap;

/**
 * Runnable that replays a feed publish aimed at a friend identified by a zid.
 */
final class MiSocialPublishFeedToFriendRunnable
  implements Runnable
{
  final Activity activity;
  final SocialUtil.SNID snid;
  /**
   * The friend's zid is passed between snid and feedName; both neighbours of it are Strings or
   * objects, so argument order must be kept by hand.
   */
  final String friendZid;
  final String feedName;
  final String caption;
  final String description;
  final HashMap trackParams;
  final Bundle optionalArgs;
  final SocialUtil.SocialResponseListener listener;

  MiSocialPublishFeedToFriendRunnable(Activity activity, SocialUtil.SNID snid, String friendZid, String feedName, String caption, String description, HashMap trackParams, Bundle optionalArgs, SocialUtil.SocialResponseListener listener)
  {
    this.activity = activity;
    this.snid = snid;
    this.friendZid = friendZid;
    this.feedName = feedName;
    this.caption = caption;
    this.description = description;
    this.trackParams = trackParams;
    this.optionalArgs = optionalArgs;
    this.listener = listener;
  }

  public void run()
  {
    // Uses the zid overload of publishFeedOnSNImpl; MiSocialPublishFeedWithSnuidRunnable handles friends known by
    // snuid.
    MiSocial.sMiSocialInstance.publishFeedOnSNImpl(this.activity, this.snid, this.friendZid, this.feedName, this.caption, this.description, this.trackParams, this.optionalArgs, this.listener);
  }
}
