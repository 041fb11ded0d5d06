/*
 * Captures the four connect arguments so the connect can run later from any thread or executor
 * that accepts a Runnable.
 */
package com.meldelix.sdk.misocial;

import android.app.Activity;

import com.meldelix.core.util.SocialUtil;

/**
 * Runnable that replays a connect call through the static instance, so whichever MiSocial is
 * current when it runs gets the call.
 */
final class MiSocialConnectToSNRunnable
  implements Runnable
{
  final Activity activity;
  final SocialUtil.SNID snid;
  final String appId;
  final SocialUtil.SocialResponseListener listener;

  MiSocialConnectToSNRunnable(Activity activity, SocialUtil.SNID snid, String appId, SocialUtil.SocialResponseListener listener)
  {
    this.activity = activity;
    this.snid = snid;
    this.appId = appId;
    this.listener = listener;
  }

  public void run()
  {
    // Uses the static instance, not one captured at construction.
    MiSocial.sMiSocialInstance.connectToSNImpl(this.activity, this.snid, this.appId, this.listener);
  }
}
