/*
 * Funnels the failure callbacks of AsyncFacebookRunner requests into one SocialUtil listener call,
 * and leaves success handling to subclasses. Each of the four error handlers logs the exception
 * under its type name and then calls onError with the same mErrorCode and the exception message.
 * Because of this, the listener can only tell the failure kinds apart by that message.
 */
package com.meldelix.sdk.snwrappers;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

abstract class FacebookWrapper$BaseRequestListener implements AsyncFacebookRunner.RequestListener
{
  /**
   * Kept for subclasses; none of the handlers here read it.
   */
  final FacebookWrapper wrapper;
  int mErrorCode;
  SocialUtil.SocialResponseListener<?> mListener;

  FacebookWrapper$BaseRequestListener(FacebookWrapper wrapper, int errorCode, SocialUtil.SocialResponseListener<?> listener) {
    this.wrapper = wrapper;
    mErrorCode = errorCode;
    mListener = listener;
  }

  @Override
  public void onIOException(IOException e, Object state) {
    Log.e("FacebookWrapper", "IOException", e);
    mListener.onError(mErrorCode, e.getMessage());
  }

  @Override
  public void onFileNotFoundException(FileNotFoundException e, Object state) {
    Log.e("FacebookWrapper", "FileNotFoundException", e);
    mListener.onError(mErrorCode, e.getMessage());
  }

  @Override
  public void onMalformedURLException(MalformedURLException e, Object state) {
    Log.e("FacebookWrapper", "MalformedURLException", e);
    mListener.onError(mErrorCode, e.getMessage());
  }

  @Override
  public void onFacebookError(FacebookError e, Object state) {
    Log.e("FacebookWrapper", "FacebookError", e);
    mListener.onError(mErrorCode, e.getMessage());
  }

}
