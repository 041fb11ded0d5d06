/*
 * Event for sharing an item as a user, with no fields of its own.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventShareItemAsUser extends SMServiceEvent
{
  private static final long serialVersionUID = 1103007569077451441L;
  
  public SMServiceEventShareItemAsUser()
  {
    super();
  }
}
