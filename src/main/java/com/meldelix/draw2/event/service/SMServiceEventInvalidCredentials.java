/*
 * Event signalling rejected credentials; it adds no fields to the base event.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventInvalidCredentials  extends SMServiceEvent
{
  private static final long serialVersionUID = -235680240891326206L;
  
  public SMServiceEventInvalidCredentials()
  {
    
  }

}
