package com.meldelix.sdk.zap.model;

import java.util.Arrays;

/**
 * A bit mask used to record unfulfilled causes for an AdSlot.
 */
public class AdEvent$UnfulfilledBitmask
{
    /**
     * Cause codes are 1-based: code 28 sets the character at index 27.
     */
    public static final int CLIENT_TARGETING_FAILED_C28 = 28;
    public static final int PROVIDER_FAILED_C29 = 29;

    private final char[] mBitmask;

    public static AdEvent$UnfulfilledBitmask createBitmask(String bitmaskString)
    {
        // A null string yields a null bitmask, not an empty one.
        return bitmaskString == null ? null : new AdEvent$UnfulfilledBitmask(bitmaskString);
    }

    public AdEvent$UnfulfilledBitmask()
    {
      // all possible mask bits are set to 0
      mBitmask = new char[40];
      Arrays.fill(mBitmask, '0');
    }

    /**
     * Characters are copied as given, with no check that they are '0' or '1'. A string shorter
     * than 40 is padded with '0' up to 40.
     */
    public AdEvent$UnfulfilledBitmask(String bitmaskString)
    {
      // recreate the bitmask where possible mask bits are set.
      // note the current bitmask length is 40. in case of a longer
      // previous saved bitmaskString, we increase the length of
      // mBitmask accordingly and init it to 0s.
      mBitmask = new char[Math.max(40, bitmaskString.length())];
      Arrays.fill(mBitmask, '0');

      for(int i=0;i<bitmaskString.length();++i)
      {
        mBitmask[i] = bitmaskString.charAt(i);
      }
    }

    /**
     * Example: cause 29 sets index 28 to '1'. Codes beyond the length are ignored; a code of 0 or
     * less gives a negative index and throws.
     */
    public void addCauseCode(int cause)
    {
        // starts with 1
        final int i = cause - 1;
        if(i < mBitmask.length)
        {
            // set the right bit to 1
            mBitmask[i] = '1';
        }
    }

    public String getBitmask()
    {
        // return a new String so mBitmask is guarantee to be immutable
        return new String(mBitmask);
    }
}
