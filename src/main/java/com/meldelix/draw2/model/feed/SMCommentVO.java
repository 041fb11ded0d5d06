/*
 * Holds one comment's author id, timestamp and text as a PersistentVO, setting the inherited
 * isDirty flag in every setter and in the copy constructor so that changed comments are marked for
 * persistence.
 */
package com.meldelix.draw2.model.feed;

import com.meldelix.draw2.model.PersistentVO;

import java.util.Locale;

public class SMCommentVO extends PersistentVO
{
  private String userId;
  private long timestamp;
  private String text;

  public SMCommentVO() {
    super();
  }

  public String getCommentID() {
    // Joins user id and timestamp with no separator; for example, user "u1" at timestamp 42 gives
    // "u142".
    return String.format(Locale.ENGLISH, "%s%s", this.userId, this.timestamp);
  }

  public SMCommentVO(SMCommentVO copyFrom) {
    this.userId			= copyFrom.userId;
    this.timestamp		= copyFrom.timestamp;
    this.text			= copyFrom.text;

    this.isDirty		= true;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
    this.isDirty = true;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
    this.isDirty = true;
  }

  public String getUserId()
  {
    return userId;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
    this.isDirty = true;
  }
}
