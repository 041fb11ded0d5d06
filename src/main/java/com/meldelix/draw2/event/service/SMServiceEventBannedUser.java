package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

/**
 * Marks a service response about a banned user and carries only the inherited base fields.
 */
public class SMServiceEventBannedUser extends SMServiceEvent
{
  private static final long serialVersionUID = -253620840819326206L;
  
  public SMServiceEventBannedUser()
  {
    
  }

}
