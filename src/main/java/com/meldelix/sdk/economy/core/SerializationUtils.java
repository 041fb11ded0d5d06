/*
 * Converts objects to and from byte arrays with standard Java serialization; a null input gives a
 * null output in both directions, and the object stream is closed even when reading or writing
 * throws.
 */
package com.meldelix.sdk.economy.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {

	public static Object deserialize(byte[] data) throws IOException,
			ClassNotFoundException {
		Object instance = null;

		// Malformed bytes surface as IOException and unknown classes as ClassNotFoundException,
		// both left to the caller.
		if (data != null) {
			ObjectInputStream objectInputStream = new ObjectInputStream(
					new ByteArrayInputStream(data));

			try {
				instance = objectInputStream.readObject();
			} finally {
				objectInputStream.close();
			}

		}

		return instance;

	}

	/**
	 * Serializes an instance using Java serialization
	 * 
	 * @return An array of bytes representing the serialized instance
	 */
	public static byte[] serialize(Serializable instance) throws IOException {
		byte[] data = null;

		if (instance != null) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(buf);
			try {
				objectOutputStream.writeObject(instance);
				data = buf.toByteArray();
			} finally {
				objectOutputStream.close();
			}
		}

		return data;
	}

}
