package com.meldelix.sdk.patch.digest;

/**
 * Rolling Adler32 checksum over a window of bytes.
 */
public class PatcherAdler32 {

    private static final int MAX = 65521;

    private long mA;

    private long mB;

    private long mSize;

    public PatcherAdler32() {
        mA = 1;
        mB = 0;
        mSize = 0;
    }

    /**
     * Adds a single byte value to the end of the window.
     *
     * @param value the byte value to add
     * @return the updated checksum
     */
    public int update(int value) {
        add(value);
        return getValue();
    }

    private void add(int i) {
        mA = (mA + i) % MAX;
        mB = (mB + mA) % MAX;
        mSize++;
    }

    public int update(byte[] b) {
        return b != null ? update(b, 0, b.length) : getValue();
    }

    public int update(byte[] b, int off, int len) {
        if (b != null) {
            // Mask to 0..255 so signed bytes add as unsigned values.
            for (int i = off, end = off + len; i < end; i++)
                add(b[i] & 0xFF);

        }
        return getValue();
    }

    /**
     * Removes the given byte from the front of the window.
     */
    public int bump(byte lose) {
        final int nByte = lose & 0xFF;
        // The removed byte was counted into B once for each byte in the window, plus the initial 1
        // carried by A, so B loses nByte*size+1. For example, size 4 and byte 10 gives 41.
        long tmp = nByte * mSize + 1;
        mA -= nByte;
        mB -= (tmp % MAX);
        mSize--;

        // A and B stay within 0..MAX-1, so a single add of MAX brings a negative value back into
        // range.
        if (mA < 0)
            mA += MAX;
        if (mB < 0)
            mB += MAX;

        return getValue();
    }

    public int getValue() {
        // Packs B into the high 16 bits and A into the low 16 bits, the standard Adler-32 layout.
        return (int) ((mB << 16) + mA);
    }
}
