/*
 * Event for liking an item, relying wholly on the inherited base event fields.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventLikeItem extends SMServiceEvent
{
  private static final long serialVersionUID = 3791444842187635695L;
  
  public SMServiceEventLikeItem()
  {
    super();
  }
}
