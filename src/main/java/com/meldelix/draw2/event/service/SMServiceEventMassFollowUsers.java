/*
 * Event for one follower following several users at once, holding the follower's id and the list
 * of followee ids.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

import java.util.List;

public class SMServiceEventMassFollowUsers extends SMServiceEvent
{
  private static final long serialVersionUID = 3920280966438705330L;
  private String mFollowerUserId;
  /**
   * The list reference is stored as given, so later changes the caller makes to it show through
   * here.
   */
  private List<String> mFolloweeUserIds;
  
  public SMServiceEventMassFollowUsers(String followerUserId,
      List<String> followeeUserIds)
  {
    this.mFollowerUserId= followerUserId;
    this.mFolloweeUserIds = followeeUserIds;
  }
  
  public String getFollowerUserId()
  {
    return mFollowerUserId;
  }
}
