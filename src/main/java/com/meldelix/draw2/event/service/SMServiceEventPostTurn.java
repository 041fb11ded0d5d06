/*
 * Event for posting a turn, with no state beyond the base event fields.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventPostTurn  extends SMServiceEvent
{
  private static final long serialVersionUID = -5319072355795950247L;
  
  public SMServiceEventPostTurn()
  {
    super();
  }

}
