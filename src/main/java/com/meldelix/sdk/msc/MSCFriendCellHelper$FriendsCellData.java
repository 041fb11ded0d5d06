/*
 * Mutable record of one friend list cell; all fields are public, with no methods or checks.
 */
package com.meldelix.sdk.msc;

public class MSCFriendCellHelper$FriendsCellData {
  public String mZid;
  public String mUserName;
  public String mFirstName;
  public String mLastName;
  public String mSnid;
  public String mSnuid;
  public String mSection;
  public int mListPosition;
}
