/*
 * Plain record of one friend candidate's names and network ids, compared by zid alone.
 */
package com.meldelix.sdk.msc.util;

public class AutoFrienderHelper$AutoFriendData
{
    public String mFirstName;
    public String mLastName;
    public String mSnid;
    public String mSnuid;
    public String mUserName;
    public String mZid;
    
    /**
     * Compares zids only; throws if this record's mZid or the argument is null, while an argument
     * with a null mZid just gives false.
     */
    public boolean equalsToZid(final AutoFrienderHelper$AutoFriendData autoFriendData) {
        return this.mZid.equals(autoFriendData.mZid);
    }
}
