/*
 * Event for unfollowing a user, with no state beyond the base event fields.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventUnfollowUser extends SMServiceEvent
{
  private static final long serialVersionUID = -7139988197458156706L;
  
  public SMServiceEventUnfollowUser()
  {
    super();
  }
}
