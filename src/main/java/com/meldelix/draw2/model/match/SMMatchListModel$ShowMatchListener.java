/*
 * Callback that receives progress message text and, on completion, the match object.
 */
package com.meldelix.draw2.model.match;

public abstract interface SMMatchListModel$ShowMatchListener
{
  public abstract void onComplete(SMMatchVO match);
  
  public abstract void showProgress(String message);
}
