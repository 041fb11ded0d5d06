/*
 * Event for a game update, carrying only the inherited base event fields.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventUpdateGame extends SMServiceEvent
{
  private static final long serialVersionUID = -8206885809807385885L;
  
  public SMServiceEventUpdateGame()
  {
    super();
  }
}
