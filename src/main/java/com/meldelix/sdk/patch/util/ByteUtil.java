/*
 * Reads length bytes big-endian from offset into a long; {0x01, 0x02} gives 258.
 */
package com.meldelix.sdk.patch.util;

public class ByteUtil {
  public static long getLongFromBytes(byte[] bytes, int offset, int length) {
    long result = 0;
    for (int i = 0; i < length; i++) {
      result <<= 8;
      result |= (bytes[offset + i] & 0xFF);
    }

    return result;
  }
}
