package com.meldelix.draw2;

// Base class for deferred analytics calls.
public abstract class AnalyticsAction {

  protected String[] params;
  protected long timestamp;

  /**
   * Run later by whoever queued the action. The fields hold its captured arguments.
   */
  public abstract void execute();

}
