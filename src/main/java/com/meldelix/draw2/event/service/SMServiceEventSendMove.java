/*
 * Event for sending a move, built on SMShareEvent instead of directly on SMServiceEvent.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.share.SMShareEvent;

public class SMServiceEventSendMove extends SMShareEvent
{
  private static final long serialVersionUID = -3865286124528042270L;
  
  public SMServiceEventSendMove()
  {
    super();
  }
}
