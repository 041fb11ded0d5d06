/*
 * Event for following a user, with no state beyond the base event fields.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventFollowUser extends SMServiceEvent
{
  private static final long serialVersionUID = 6910276124577190676L;
  
  public SMServiceEventFollowUser()
  {
    super();
  }
  
}
