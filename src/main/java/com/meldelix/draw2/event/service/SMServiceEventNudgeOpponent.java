/*
 * Event for nudging an opponent; it carries only the inherited base event fields.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventNudgeOpponent extends  SMServiceEvent
{
  private static final long serialVersionUID = -4624706567509823904L;
  
  public SMServiceEventNudgeOpponent()
  {
    
  }

}
