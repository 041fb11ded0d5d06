/*
 * Packs a hash and a seed into one int: the hash shifted left three bits, with the seed in the low
 * bits.
 */
package com.meldelix.draw2;

final class BitPacker {
    static int pack(final int bitmapHash, final int seed) {
        return (bitmapHash << 3) | seed;
    }
}
