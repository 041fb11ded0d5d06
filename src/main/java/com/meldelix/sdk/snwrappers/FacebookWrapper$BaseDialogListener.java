/*
 * Routes the failure outcomes of a Facebook dialog to a SocialUtil response listener and leaves
 * onComplete to subclasses. Facebook errors and dialog errors both report mErrorFailCode with the
 * exception message. A user cancel reports mErrorCancelCode with no message.
 */
package com.meldelix.sdk.snwrappers;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

abstract class FacebookWrapper$BaseDialogListener implements Facebook.DialogListener
{
  /**
   * Kept for subclasses; none of the handlers here read it.
   */
  final FacebookWrapper wrapper;
  int mErrorFailCode;
  int mErrorCancelCode;
  SocialUtil.SocialResponseListener<?> mListener;

  FacebookWrapper$BaseDialogListener(FacebookWrapper wrapper, int errorFailCode, int errorCancelCode, SocialUtil.SocialResponseListener<?> listener) {
    this.wrapper = wrapper;
    mErrorFailCode = errorFailCode;
    mErrorCancelCode = errorCancelCode;
    mListener = listener;
  }

  @Override
  public void onFacebookError(FacebookError e) {
    Log.e("FacebookWrapper", "onFacebookError", e);
    mListener.onError(mErrorFailCode, e.getMessage());
  }

  @Override
  public void onError(DialogError e) {
    Log.e("FacebookWrapper", "onFacebookError", e);
    mListener.onError(mErrorFailCode, e.getMessage());
  }

  @Override
  public void onCancel() {
    Log.d("FacebookWrapper", "onCancel");
    mListener.onError(mErrorCancelCode, null); //null is omitempty responseObj
  }
}
