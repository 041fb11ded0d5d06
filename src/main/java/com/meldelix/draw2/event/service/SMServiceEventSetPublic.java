/*
 * Event for making something public, carrying only the inherited base event fields.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventSetPublic extends SMServiceEvent
{
  private static final long serialVersionUID = 4070263414057811211L;
  
  public SMServiceEventSetPublic()
  {
    super();
  }
}
