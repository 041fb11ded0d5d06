package com.meldelix.draw2.model.match;

import java.util.Comparator;

/**
 * Orders matches by modification timestamp, oldest first.
 */
public class SMMatchModTimestampComparator
  implements Comparator<SMMatchVO>
{
  public int compare(SMMatchVO paramSMMatchVO1, SMMatchVO paramSMMatchVO2)
  {
    long l1 = paramSMMatchVO1.getModTimestamp();
    long l2 = paramSMMatchVO2.getModTimestamp();
    // The values are compared directly rather than subtracted, since a subtraction cast to int
    // could overflow and flip the sign.
    if (l1 == l2) {
      return 0;
    }
    if (l1 > l2) {
      return 1;
    }
    return -1;
  }
}
