/*
 * Supplies the pieces of a multiply-and-add hashCode: each hash overload folds one value into a
 * running seed, and calls are chained field by field. bytesToHex turns a digest into lower-case
 * hex.
 */
package com.meldelix.sdk.economy.util;

/**
 * Helpers for hashCode implementations and hex encoding of digests.
 */
public final class HashCodeUtils {

    private static final int PRIME = 37;
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashCodeUtils() {
    }

    public static int hash(int seed, int value) {
        // Example: seed 17 and value 2 give 37 * 17 + 2 = 631; int overflow simply wraps around.
        return PRIME * seed + value;
    }

    public static int hash(int seed, long value) {
        return PRIME * seed + (int) (value ^ (value >>> 32));
    }

    public static int hash(int seed, boolean value) {
        return PRIME * seed + (value ? 1 : 0);
    }

    public static int hash(int seed, Object value) {
        return PRIME * seed + (value == null ? 0 : value.hashCode());
    }

    /**
     * Lower-case hex, two characters per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift drops sign-extended bits, so byte 0xAB gives indexes 10 and
            // 11, that is "ab".
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(chars);
    }
}
