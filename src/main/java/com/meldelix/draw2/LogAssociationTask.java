/*
 * Analytics action that holds an association and user id until execute passes them to
 * AnalyticsTracker.logAssociation.
 */
package com.meldelix.draw2;

/**
 * Deferred association event, replayed through logAssociation once analytics is logged in.
 */
public class LogAssociationTask extends AnalyticsAction {

  private final String association;
  private final String userId;

  public LogAssociationTask(String association, String userId) {
    this.association = association;
    this.userId = userId;
  }

  @Override
  public void execute() {
    AnalyticsTracker.getInstance().logAssociation(association, userId);
  }

  @Override
  public String toString() {
    // Shows the association but not the user id.
    return "logAssociation: " + association;
  }

}
