/*
 * Orders matches by modification timestamp, so an ascending sort puts the oldest first.
 */
package com.meldelix.draw2.model.match;

import java.util.Comparator;

public class SMMatchModTimestampComparator
  implements Comparator<SMMatchVO>
{
  public int compare(SMMatchVO lhs, SMMatchVO rhs)
  {
    long lhsTime = lhs.getModTimestamp();
    long rhsTime = rhs.getModTimestamp();
    // Comparing directly rather than subtracting avoids narrowing a long difference to int;
    // timestamps 5 and 3 give 1.
    if (lhsTime == rhsTime) {
      return 0;
    }
    if (lhsTime > rhsTime) {
      return 1;
    }
    return -1;
  }
}
