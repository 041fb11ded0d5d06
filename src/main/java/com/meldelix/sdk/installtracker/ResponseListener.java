/*
 * Callbacks for one request outcome: failure with code and message, or success.
 */
package com.meldelix.sdk.installtracker;

public abstract interface ResponseListener<Response>
{
  public abstract void onError(int statusCode, String message, Response response);

  public abstract void onSuccess(int statusCode, Response response);
}
