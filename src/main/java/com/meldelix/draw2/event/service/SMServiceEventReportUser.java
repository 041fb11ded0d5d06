/*
 * Event for reporting a user, keeping the user id passed to the constructor alongside the base
 * event fields.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventReportUser extends SMServiceEvent
{
  private static final long serialVersionUID = 5915780429824300725L;
  private String mUserid;
  
  public SMServiceEventReportUser(Object sender, String userid)
  {
    super();
    mUserid = userid;
  }
}
