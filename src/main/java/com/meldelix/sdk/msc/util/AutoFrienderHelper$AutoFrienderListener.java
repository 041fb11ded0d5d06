/*
 * Receives the result of one auto-friending run: two friend lists on success, or a numeric code
 * and message on failure.
 */
package com.meldelix.sdk.msc.util;

import java.util.List;

public abstract interface AutoFrienderHelper$AutoFrienderListener
{
  public abstract void onComplete(List<AutoFrienderHelper$AutoFriendData> wfnResult, List<AutoFrienderHelper$AutoFriendData> otherResult);
  
  public abstract void onError(int errorCode, String message);
}
