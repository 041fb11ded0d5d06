/*
 * Event for a resign action, adding nothing to the base event fields.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventResign extends SMServiceEvent
{
  private static final long serialVersionUID = -963393590453685276L;
  
  public SMServiceEventResign()
  {
    
  }

}
