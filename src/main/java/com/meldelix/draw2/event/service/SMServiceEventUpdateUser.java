/*
 * Event for a user update, keeping the id of the user passed to the constructor alongside the base
 * fields.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventUpdateUser extends SMServiceEvent
{
  private static final long serialVersionUID = -8226485906726998680L;
  private String mUserId;
  
  public SMServiceEventUpdateUser(String userId)
  {
    super();
    this.mUserId = userId;
  }
  
}
