package com.meldelix.sdk.msc.api;

/**
 * The interface for event listeners to conform to
 */
public interface MscEventListener {

  /**
   * Method that is called when an event is received.
   * @param eventType     The type of the event received
   * @param eventObject   The object associated with the event
   */
  void onEventReceived(MscEvents.MscEventType eventType, Object eventObject);
}
