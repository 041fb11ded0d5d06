/*
 * Event for deleting an item, identified by the item URI passed to its constructor and returned by
 * getItemUri.
 */
package com.meldelix.draw2.event.service;

import com.meldelix.draw2.event.SMServiceEvent;

public class SMServiceEventDeleteItem extends SMServiceEvent
{
  private static final long serialVersionUID = 4319922612084292302L;
  
  private String mItemUri;
  
  public SMServiceEventDeleteItem(Object sender, String itemUri)
  {
    super();
    mItemUri = itemUri;
  }
  
  public String getItemUri()
  {
    return mItemUri;
  }
}
