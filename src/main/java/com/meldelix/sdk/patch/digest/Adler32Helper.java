/*
 * Keeps a rolling Adler-32 checksum over a fixed window: a subclass fills the window once in
 * initBuffer, then each bump slides it forward one byte.
 */
package com.meldelix.sdk.patch.digest;

import com.meldelix.core.util.Log;

public abstract class Adler32Helper {

    private final PatcherAdler32 mAdler = new PatcherAdler32();
    private final byte[] mBuffer;
    private int mIndex;

    public Adler32Helper(int blockSize) throws Exception {
        mBuffer = new byte[blockSize];
        mIndex = 0;
        if (!this.initBuffer(mBuffer)) {
            Log.d("ADLER", "Failed to init");
            throw new Exception("Failed to init buffer");
        } else {
            mAdler.update(mBuffer);
        }
    }

    public int bump(int newByte) {
        // The oldest byte sits at mIndex, so removing it before adding newByte keeps the summed
        // window at blockSize bytes.
        mAdler.bump(mBuffer[mIndex]);
        int digest = mAdler.update(newByte);

        mBuffer[mIndex] = (byte) newByte;
        mIndex++;

        if (mIndex >= mBuffer.length) {
            mIndex = 0;
        }

        return digest;
    }

    public abstract boolean initBuffer(byte[] buff);

    public int getValue() {
        return mAdler.getValue();
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Counts the bytes from mIndex to the buffer's end; with blockSize 4 and mIndex 1 this is 3.
     */
    public int getLength() {
        return mBuffer.length - mIndex;
    }
}
