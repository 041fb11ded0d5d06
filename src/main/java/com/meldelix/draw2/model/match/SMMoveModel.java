package com.meldelix.draw2.model.match;

import com.meldelix.draw2.model.SMSerializableObject;

import java.util.List;
import java.util.Map;

/**
 * One move in a match; endsTurn is kept as an int flag.
 */
public class SMMoveModel extends SMSerializableObject {

  // Whether or not this move has ended the turn
  public int endsTurn;
  public long moveNum;
  public Map<String, Object> data;
  public String creator;

  /**
   * URLs of the binary attachments of this move.
   */
  public List<String> attachmentUrls;

  public boolean getEndsTurn() {
    // Only the value 1 counts as ending the turn; every other value is false.
    return this.endsTurn == 1;
  }
};
