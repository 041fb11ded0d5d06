/*
 * Event for reporting an item, identified by the item URI given to the constructor and returned by
 * getItemUri.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventReportItem extends SMServiceEvent
{
  private static final long serialVersionUID = -8659116858670361091L;
  
  private String mItemUri;
  
  public SMServiceEventReportItem(Object sender, String itemUri)
  {
    super();
    mItemUri = itemUri;
  }
  
  public String getItemUri()
  {
    return mItemUri;
  }
}
