/*
 * Reads an input stream to its end in 128 KB chunks and returns the bytes wrapped in a ByteBuffer
 * whose position is zero.
 */
package com.meldelix.draw2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class StreamUtils {
	private static final int READ_SIZE = 128 * 1024;
	
	public static ByteBuffer readToByteBuffer(InputStream stream) throws IOException {
		byte[] data = new byte[READ_SIZE];

		ByteArrayOutputStream buffer = new ByteArrayOutputStream(
				READ_SIZE);
		int count = 0;
		// read returns -1 only at the end of the stream; the stream is not closed here.
		while ((count = stream.read(data)) != -1) {
			buffer.write(data, 0, count);
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer.toByteArray());
		return byteBuffer;
	}
}
