package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

import java.util.Map;

/**
 * Event for commenting on an item; its constructor map becomes the notification context, stored as
 * given.
 */
public class SMServiceEventCommentOnItem extends SMServiceEvent
{
  private static final long serialVersionUID = -1686931309213331998L;
  
  public SMServiceEventCommentOnItem(Map<String, Object> parameter)
  {
    super(parameter);
  }

}
