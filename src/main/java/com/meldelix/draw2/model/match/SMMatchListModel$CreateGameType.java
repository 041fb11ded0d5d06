/*
 * Enumerates the two ways of creating a game, USERNAME and FACEBOOK.
 */
package com.meldelix.draw2.model.match;

public enum SMMatchListModel$CreateGameType
{
  USERNAME,  FACEBOOK;
  
  private SMMatchListModel$CreateGameType() {}
}
