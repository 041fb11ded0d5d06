/*
 * Single operation that reads one input block and writes its result into a caller-supplied output
 * array.
 */
package com.meldelix.draw2;

/**
 * One step of a block cipher over a shared CipherState.
 */
interface BlockTransform {
    void transform(byte[] input, byte[] output);
}
