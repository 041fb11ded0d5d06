package com.meldelix.sdk.installtracker;

/**
 * Every request ends in exactly one of these two callbacks, except where an exception escapes
 * first.
 */
public abstract interface ResponseListener<Response>
{
  public abstract void onError(int paramInt, String paramString, Response paramResponse);

  public abstract void onSuccess(int paramInt, Response paramResponse);
}
